/*
 * Groups characters typed into an EditText into blocks of four by appending a tab at lengths 4, 9,
 * 14 and 19, which is each block plus its separator. The key listener and the watcher share
 * addSeparator. A delete key press clears it so the following text change adds nothing, and every
 * text change sets it back. setTextFormat must run first, since it sets edit_text for the watcher.
 */
package com.belroren.spacepar.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class EditWatcherUtils {
	private EditText edit_text;
	private boolean addSeparator =true;
	
	public void setTextFormat(EditText mEdit){
		edit_text = mEdit;
		edit_text.addTextChangedListener(textWatcher);
		edit_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode ==KeyEvent.KEYCODE_DEL) {
					addSeparator=false;
				}
				return false;
			}
		});
	}
	
	public  TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Blocks shorter than four characters, and any change right after a delete key, are
			// left untouched.
			if (!s.equals("")&&(s.length()>3)&&addSeparator) {
				switch (s.length()) {
				case 4:
					// setText here fires this watcher again with one more character, e.g. length 4
					// becomes 5; that length matches no case, so the nested call adds nothing.
					edit_text.setText(s+"\t");
					edit_text.setSelection(s.length()+1);
					break;
				case 9:
					edit_text.setText(s+"\t");
					edit_text.setSelection(s.length()+1);
					break;
				case 14:
					edit_text.setText(s+"\t");
					edit_text.setSelection(s.length()+1);
					break;
				case 19:
					edit_text.setText(s+"\t");
					edit_text.setSelection(s.length()+1);
					break;

				default:
					break;
				}
			}
			addSeparator =true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
}
