package tech.beltevan.snapscribe.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;

/** On-device text recognition (ML Kit) for screenshot OCR. */
public final class OcrHelper {

    public interface Callback {
        /** Called with the recognized text, or {@code null} on failure. */
        void onResult(@Nullable String text);
    }

    /**
     * One recognizer is shared by all calls for the life of the process and is never closed.
     */
    private static final TextRecognizer RECOGNIZER =
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

    private OcrHelper() {
    }

    /** Recognizes text in the screenshot at {@code imageUri}. */
    public static void recognizeText(Context context, Uri imageUri, Callback callback) {
        // The callback fires once: with the text on success, or null when the image cannot be read
        // or recognition fails. On the IOException path it runs on the calling thread.
        try {
            InputImage image = InputImage.fromFilePath(context, imageUri);
            RECOGNIZER.process(image)
                    .addOnSuccessListener(visionText -> callback.onResult(visionText.getText()))
                    .addOnFailureListener(e -> callback.onResult(null));
        } catch (IOException e) {
            callback.onResult(null);
        }
    }
}
