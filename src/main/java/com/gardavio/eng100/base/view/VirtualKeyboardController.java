/*
 * Drives an on-screen KeyboardView that edits a single EditText. It switches among letter, number
 * and symbol layouts, inserts or deletes text at the cursor, moves the cursor and toggles the case
 * of the letter layout. The constructor installs the letter layout and the shared key listener.
 * Every key press loads a click sample, and the sample plays when its load completes. Visibility
 * is tracked in a flag kept alongside the view's own visibility.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.gardavio.eng100.base.R;

import java.util.List;

public class VirtualKeyboardController {
    /**
     * Custom key codes that the layout resources must use for the symbol and letter switch keys.
     */
    public static final int KEYCODE_SYMBOL_MODE = -7;
    public static final int KEYCODE_LETTER_MODE = -200;
    public boolean shifted = false;
    /**
     * When true, the cancel key hides the keyboard; otherwise that key does nothing.
     */
    public boolean hideOnDone = false;
    private boolean inputEnabled = true,keyboardVisible = false;


    private EditText editor;
    private KeyboardView keyboardView;
    private Context context;
    private final SoundPool soundPool;

    public VirtualKeyboardController(KeyboardView keyboardView, Context context, EditText editor) {
        this.context= context;
        this.editor= editor;
        lettersKeyboard = new Keyboard(context, R.xml.letters_keybord);
        numbersKeyboard = new Keyboard(context, R.xml.number_keybord);
        symbolsKeyboard = new Keyboard(context, R.xml.symbol_keybord);

        this.keyboardView = keyboardView;
        keyboardView.setKeyboard(lettersKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);

        keyboardView.setOnKeyboardActionListener(keyListener);

        // Each sample plays as soon as it finishes loading, so the load call in onKey both loads
        // and sounds the click.
        soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId,1,1,0,0,1);
            }
        });
    }
    private Keyboard lettersKeyboard,numbersKeyboard,symbolsKeyboard;
    public KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        public void swipeUp() {
        }

        public void swipeRight() {
        }

        public void swipeLeft() {
        }

        public void swipeDown() {
        }

        public void onText(CharSequence text) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onPress(int primaryCode) {
        }
        // Branches on the key code. A code that matches none of the special keys is inserted as
        // one character at the selection start, but only while input is enabled.
        public void onKey(int primaryCode, int[] keyCodes) {
            try {
                soundPool.load(context, R.raw.keyboard_click, 1);
                Editable editable = editor.getText();
                // The selection start is the cursor position used by delete, insert and the arrow
                // keys.
                int start = editor.getSelectionStart();
                if (primaryCode == Keyboard.KEYCODE_CANCEL) { // close KEY
                    if(hideOnDone) {
                        hideKeyboard();
                    }
                } else if (primaryCode == Keyboard.KEYCODE_DELETE) {// backspace KEY
                    if (editable != null && editable.length() > 0) {
                        if (start > 0) {
                            // Removes the character just before the cursor; at position 0 nothing
                            // is deleted.
                            editable.delete(start - 1, start);
                        }
                    }
                } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// uppercase KEY
                    toggleCase();
                    // Reapplies the letter layout so the relabelled keys are redrawn; this also
                    // returns to letters from another layout.
                    keyboardView.setKeyboard(lettersKeyboard);
                } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//symbol KEY
                    keyboardView.setKeyboard(numbersKeyboard);
                } else if (primaryCode == KEYCODE_SYMBOL_MODE) {//other symbol KEY
                    keyboardView.setKeyboard(symbolsKeyboard);
                } else if (primaryCode == KEYCODE_LETTER_MODE) {//letter key
                    keyboardView.setKeyboard(lettersKeyboard);
                } else if(primaryCode == 57419) {//left arrow
                    if(start>0) {
                        editor.setSelection(start-1);
                    }
                }
                else if(primaryCode == 57421) {//right arrow
                    if(start<editor.length()) {
                        editor.setSelection(start+1);
                    }
                }else {
                    if (inputEnabled) {
                        // The code is cast straight to a char, so a key's code is its character
                        // value: 97 inserts 'a'.
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }};

    /**
     * Flips the shift flag. For each key whose label is a letter, it switches the label's case and
     * moves its first code by 32, the gap between ASCII lower and upper case, so 'a' (97) becomes
     * 'A' (65).
     */
    private void toggleCase() {
        List<Keyboard.Key> keyList = lettersKeyboard.getKeys();

        if(shifted){
            //uppercase to lowercase
            shifted = false;
            for(Keyboard.Key key : keyList){
                if(key.label != null && isLetter(key.label.toString())){
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        }else {
            // lowercase to uppercase
            shifted = true;
            for(Keyboard.Key key : keyList){
                if(key.label != null && isLetter(key.label.toString())){
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

   public boolean isKeyboardVisible() {
       return keyboardVisible;
   }

    /**
     * The flag is set even when the view is already visible; only GONE or INVISIBLE views are
     * changed.
     */
    public void showKeyboard() {
        int visiblity = keyboardView.getVisibility();
        keyboardVisible = true;
        if (visiblity == View.GONE || visiblity == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visiblity = keyboardView.getVisibility();
        keyboardVisible = false;
        // An INVISIBLE view is left as it is; only VISIBLE becomes GONE.
        if (visiblity == View.VISIBLE ) {
            keyboardView.setVisibility(View.GONE);
        }
    }



    private boolean isLetter(String str) {
        String wordtemp = "abcdefghijklmnopqrstuvwxyz";
        return wordtemp.indexOf(str.toLowerCase()) > -1;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

}
