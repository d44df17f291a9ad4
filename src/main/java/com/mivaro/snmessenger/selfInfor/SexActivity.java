/*
 * Lets the user pick male or female and save the choice. The SEX extra sets the starting state: 1
 * checks male, 0 (the default when the extra is absent) checks female, and any other value checks
 * neither. The two row layouts and the two radio buttons all route to onClick, which leaves
 * exactly one of the two checked. Confirm sends the female flag through UserUtils.modifySex with a
 * UIChangeHandler that closes the screen on the reply. If neither option is checked, confirm
 * closes the screen at once.
 */
package com.mivaro.snmessenger.selfInfor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.UserUtils;

/**
 * The class is itself the click listener for the four gender targets. The back icon and the
 * confirm button use their own anonymous listeners.
 */
public class SexActivity extends SNBaseActivity implements View.OnClickListener{
    private RelativeLayout mLLMale = null;
    private RelativeLayout mLLFemale = null;
    
    RadioButton mMale = null;
    RadioButton mFemale = null;
    
    Button confirmselect;
    
    
    private void init() {
    	View titleView = findViewById(R.id.sex_title_layout);
    	IconText icon1 = (IconText)titleView.findViewById(R.id.title_icon1);
    	icon1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
    	IconText icon3 = (IconText)titleView.findViewById(R.id.title_icon3);
    	IconText icon2 = (IconText)titleView.findViewById(R.id.title_icon2);
    	TextView titleText = (TextView)findViewById(R.id.title_text);
    	icon3.setVisibility(View.GONE);
    	icon2.setVisibility(View.GONE);
    	titleText.setText(getResources().getString(R.string.change_sex));
    	
    	confirmselect=(Button)findViewById(R.id.confirmselect);
    	confirmselect.setClickable(true);
    	confirmselect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disabled on the first tap so a pending request cannot be sent twice. The
					// handler closes the screen when the reply arrives.
					confirmselect.setClickable(false);
					// Neither option is checked only when the SEX extra was outside 0 and 1 and
					// the user made no pick. In that case the screen closes without sending a
					// request.
					if(mFemale.isChecked()||mMale.isChecked())
					{

						// Only the female state is sent. Since one of the two is checked here,
						// false means male.
						boolean female= mFemale.isChecked();
						UserUtils.modifySex(getApplicationContext(), female, new UIChangeHandler(SexActivity.this));
					}
					else
					finish();
					
				}
	 });
    	
    	mLLMale = (RelativeLayout) findViewById(R.id.layout_male);
        mLLFemale = (RelativeLayout) findViewById(R.id.layout_female);
        
        mMale = (RadioButton) findViewById(R.id.male_icon);
        mFemale = (RadioButton) findViewById(R.id.female_icon);

        int sex = getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.SEX", 0);
        mMale.setChecked(sex==1);
        mFemale.setChecked(sex==0);
        
        mLLMale.setOnClickListener(this);
        mLLFemale.setOnClickListener(this);
        mMale.setOnClickListener(this);
        mFemale.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
            // A row and its radio button share a case, so a tap anywhere on the row selects that
            // option. The other button is unchecked explicitly so only one stays checked.
            switch(v.getId()) {
            case R.id.layout_female:
            case R.id.female_icon:
                mMale.setChecked(false);
                mFemale.setChecked(true);
                break;
            case R.id.layout_male:
            case R.id.male_icon:
                mFemale.setChecked(false);
                mMale.setChecked(true);
                break;
            default:
                break;
            }
        }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sex_select_dialog);
        init();
    }
}
