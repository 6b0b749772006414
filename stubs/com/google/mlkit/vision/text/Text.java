/* Stand-in for ML Kit's recognised Text (see README): the whole text only. */
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
