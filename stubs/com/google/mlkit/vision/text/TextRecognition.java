/*
 * Stand-in for ML Kit's TextRecognition: ML Kit's recogniser is a native library for Android
 * devices and cannot run here (see README). The client hands the image's bytes to Debian's
 * tesseract (tesseract-ocr, tesseract-ocr-eng) on a background thread; the Task reports its text,
 * or the failure to the failure listener.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TextRecognition {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TextRecognition");
        thread.setDaemon(true);
        return thread;
    });

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return image -> Tasks.call(EXECUTOR, () -> new Text(recognize(image.getBytes(),
                options.getLanguage())));
    }

    private static String recognize(byte[] imageBytes, String language)
            throws IOException, InterruptedException {
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), imageBytes);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", language)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract could not read the image");
            }
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        } finally {
            file.delete();
        }
    }
}
