/*
 * Wraps an EditText from the fyimgedittext layout with a clear button and a search icon. A text
 * watcher shows the button only while the field holds text, and clicking the button empties the
 * field. Losing focus with empty text puts ico_search at the left, and gaining focus removes it.
 */
package com.mivirel.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.mivirel.R;

public class FYImgEditText extends FrameLayout {

	private EditText edt;
	Context ctx;
	private ImageButton btnRemove;

	public FYImgEditText(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the edit field and its clear button.
	 */
	public FYImgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.fyimgedittext, this, true);
		edt = (EditText) findViewById(R.id.edt);
		btnRemove = (ImageButton) findViewById(R.id.btnRemove);

		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// TextUtils.isEmpty treats null and "" alike, so clearing with setText(null) also
				// hides the button.
				if (!TextUtils.isEmpty(s)) {
					btnRemove.setVisibility(VISIBLE);
				} else {
					btnRemove.setVisibility(GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		btnRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				edt.setText(null);
				btnRemove.setVisibility(GONE);

			}
		});
		
		edt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				if (edt.isFocused()) {
					edt.setCompoundDrawables(null, null, null, null);
				} else {
					if (TextUtils.isEmpty(edt.getText())) {
						Drawable dr = ctx.getResources().getDrawable(R.drawable.ico_search);
						// setCompoundDrawables draws nothing unless bounds are set, so the icon
						// gets its minimum width and height, starting at 0,0.
						dr.setBounds(0 , 0, dr.getMinimumWidth(), dr.getMinimumHeight());

						edt.setCompoundDrawables(dr, null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Replaces every compound drawable with dr on the left. As with the search icon, the caller
	 * must set dr's bounds first or it will not show.
	 */
	public void setLeftDrawable(Drawable dr) {
		edt.setCompoundDrawables(dr, null, null, null);
	}
	
	public String getText(){
		return edt.getText().toString();
	}
	
	public void setText(String string){
		 edt.setText(string);
		 
	}
}
