/*
 * Turns taps in an emotion grid into edits of one target EditText. The last grid cell deletes; any
 * other cell inserts its text at the cursor and re-renders the whole text through EmojiParser for
 * the given emotion type. One shared instance is used, each getInstance call replaces the stored
 * context, and setEditText must be called before a listener fires.
 */
package app.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import app.adapter.EmotionGridAdapter;

public class EmojiManager {

    private EditText editText;

    private static EmojiManager instance;
    private static Context context;

    public static EmojiManager getInstance(Context context) {
        EmojiManager.context = context;
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager();
                }
            }
        }
        return instance;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public AdapterView.OnItemClickListener createItemClickListener(final int emotionType){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter parentAdapter = parent.getAdapter();
                // Clicks from grids whose adapter is not an EmotionGridAdapter are ignored.
                if (parentAdapter instanceof EmotionGridAdapter) {
                    EmotionGridAdapter adapter = (EmotionGridAdapter) parentAdapter;
                    if (position == adapter.getCount() - 1) { //Last Position -- Delete Button
                        // A KEYCODE_DEL key-down is handed to the field, which deletes as the
                        // keyboard's delete key would.
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String text = adapter.getItem(position);

                        int start = editText.getSelectionStart();
                        StringBuilder sb = new StringBuilder(editText.getText().toString());
                        sb.insert(start, text);
                        editText.setText(EmojiParser.parseEmotions(emotionType, context, editText, sb.toString()));
                        // With text "ab", the cursor at 1 and a 4-character item, the text becomes
                        // a, item, b, and the cursor lands at 5, just after the insert.
                        editText.setSelection(start + text.length());
                    }
                }

            }
        };
    }
}
