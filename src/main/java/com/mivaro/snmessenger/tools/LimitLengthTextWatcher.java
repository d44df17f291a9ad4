/*
 * Trims an EditText after each edit so that IOTool.getStringLength of its text stays within the
 * limit given to the constructor, cutting characters from the end.
 */
package com.mivaro.snmessenger.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LimitLengthTextWatcher implements TextWatcher
{
	private EditText mEditText = null;

	private int mLimitLength = 0;

	public LimitLengthTextWatcher( EditText editText, int limitLength )
	{
		mEditText = editText;
		mLimitLength = limitLength;
	}

	@Override
	public void afterTextChanged( Editable s )
	{
		if( IOTool.getStringLength( s.toString() ) > mLimitLength )
		{
			int len = s.toString().length();
			int end = len;
			if( end > mLimitLength )
			{
				end = mLimitLength;
			}
			
			// Starts from at most mLimitLength characters and shrinks the prefix one character at
			// a time until it measures within the limit; if no prefix fits, tail reaches -1 and
			// the whole text is deleted.
			int tail = end - 1;
			//逐渐缩小字符长度,直到符合最大允许的长度,防止中文超长
			for( ; tail >= 0; --tail )
			{
				if( IOTool.getStringLength( s.toString().substring( 0, tail+1 ) ) <= mLimitLength )
				{
					break;
				}
			}
			
			//删除之前爆长的字符串
			if( tail+1 < len )
			{
				s.delete( tail+1, len );
			}
		}
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count,
			int after )
	{

	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{

	}

}
