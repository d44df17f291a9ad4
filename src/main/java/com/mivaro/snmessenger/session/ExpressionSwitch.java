/*
 * Converts between emoji tokens in message text and their drawables. The constructor loads the
 * token list and its parallel list of Chinese names from string-array resources. It pairs each
 * token, index by index, with DEFAULT_SMILEY_RES_IDS in maps for both directions, then compiles
 * one alternation regex over all tokens. replace wraps every token found in a text in an ImageSpan
 * so it displays as the picture, and replace2chinese rewrites each token as its bracketed Chinese
 * name. The reverse map is static and shared, so the static resToSmiley works only after an
 * instance has been constructed.
 */
package com.mivaro.snmessenger.session;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionSwitch {
    /**
     * String-array resources holding the token list and, at the same indexes, the Chinese names.
     */
    private final int DEFAULT_SMILEY_TEXTS = R.array.expression_text;
    private final int DEFAULT_SMILEY_TEXTS_CHS = R.array.expression_text_chinese;
    
    public static final String PC_ONLY = "/:pcoly";
    public static final String MOBILE_ANDROID_ONLY="/:mbaoly";
    public static final String MOBILE_IPHONE_ONLY="/:mbioly";
    public static final String MOBILE_ONLY = "/:mboly";
    
    /**
     * Combined tokens: two of the single tokens joined by one space.
     */
    public static final String BOTH_ONLINE = PC_ONLY + " " + MOBILE_ONLY;
    public static final String BOTH_PC_ANDROID_ONLINE = PC_ONLY + " " + MOBILE_ANDROID_ONLY;
    public static final String BOTH_PC_IPHONE_ONLINE = PC_ONLY + " " + MOBILE_IPHONE_ONLY;

    
    /**
     * Token to its Chinese name wrapped in square brackets, filled by the constructor.
     */
    private HashMap<String,String> tokens2chinese = new HashMap<String,String>();

    /**
     * Drawable for each token, in the same order as expression_text; entry i here pairs with entry
     * i there, and buildSmileyToRes rejects a length mismatch.
     */
    private final int[] DEFAULT_SMILEY_RES_IDS = { 
			        R.drawable.snim_a001_smile,R.drawable.snim_a002_laughter,R.drawable.snim_a003_adore,R.drawable.snim_a004_dizzy,
			        R.drawable.snim_a005_sweat,R.drawable.snim_a006_ice,R.drawable.snim_a007_greedy,R.drawable.snim_a008_lovely,
			        R.drawable.snim_a009_dead,R.drawable.snim_a010_blackness,R.drawable.snim_a011_titter,R.drawable.snim_a012_cry,
			        R.drawable.snim_a013_poor,R.drawable.snim_a014_wounded,R.drawable.snim_a015_yell,R.drawable.snim_a016_daze,
			        R.drawable.snim_a017_sob,R.drawable.snim_a018_sleep,R.drawable.snim_a019_shy,R.drawable.snim_a020_fright,
			        R.drawable.snim_a021_lust,R.drawable.snim_a022_nosepicking,R.drawable.snim_a023_guilty,R.drawable.snim_a024_cool,
			        R.drawable.snim_a025_bomb_out,R.drawable.snim_a026_grievance,R.drawable.snim_a027_kiss,R.drawable.snim_a028_sinister_smile,
			        R.drawable.snim_a029_angry,R.drawable.snim_a030_gaunt,R.drawable.snim_a031_strive,R.drawable.snim_a032_adobe,
			        R.drawable.snim_a033_complacent,R.drawable.snim_a034_vomit,R.drawable.snim_a035_naughty,
			        R.drawable.snim_a036_shocked,R.drawable.snim_a037_query,R.drawable.snim_a038_disdain,
			        R.drawable.snim_a039_sickness,R.drawable.snim_a040_embarrassed,
			        R.drawable.snim_a041_shut_up,
			        R.drawable.snim_a042_tired,
			        R.drawable.snim_a043_sadness,
			        R.drawable.snim_b001_good,
			        R.drawable.snim_b002_bad,R.drawable.snim_b003_ok_ok,R.drawable.snim_b004_tempt,
			        R.drawable.snim_b005_no_no,R.drawable.snim_b006_handshacke,R.drawable.snim_b007_win,
			        R.drawable.snim_b008_bye,
			        R.drawable.snim_c001_heart,R.drawable.snim_c002_broken_heart,R.drawable.snim_c003_sun,R.drawable.snim_c004_cake,
			        R.drawable.snim_c005_pig,R.drawable.snim_c006_coffee,R.drawable.snim_c007_bomb,
			        R.drawable.snim_c008_shit,R.drawable.snim_c009_flower,R.drawable.snim_c010_droop_flower,
			        R.drawable.snim_c011_knife,R.drawable.snim_c012_meal,R.drawable.snim_c013_v5,R.drawable.snim_c014_beer,
			        R.drawable.snim_c015_crow,R.drawable.snim_c016_gift,
                
                    R.drawable.snim_lion_smile, R.drawable.snim_lion_grin, R.drawable.snim_lion_come, R.drawable.snim_lion_titter,
                    R.drawable.snim_lion_applaud,R.drawable.snim_lion_shy,R.drawable.snim_lion_dig, R.drawable.snim_lion_nice,
                    R.drawable.snim_lion_run,R.drawable.snim_lion_call,R.drawable.snim_lion_mua, R.drawable.snim_lion_tongue,
                    R.drawable.snim_lion_wuyu,R.drawable.snim_lion_kiss,R.drawable.snim_lion_but,R.drawable.snim_lion_han,
                    R.drawable.snim_lion_cry,R.drawable.snim_lion_heng,R.drawable.snim_lion_lookd,
                    R.drawable.snim_lion_anger,R.drawable.snim_lion_shock,R.drawable.snim_lion_roar,
                    R.drawable.snim_lion_sad,R.drawable.snim_lion_sleep,R.drawable.snim_lion_foodie,
                    R.drawable.snim_lion_peek,R.drawable.snim_lion_richer,R.drawable.snim_lion_fc,R.drawable.snim_lion_morning,
                    R.drawable.snim_lion_bome, R.drawable.snim_lion_eat,R.drawable.snim_lion_money,R.drawable.snim_lion_passby,
                    R.drawable.snim_lion_gift, R.drawable.snim_lion_ok,R.drawable.snim_lion_v,R.drawable.snim_lion_bye,
                    R.drawable.snim_lion_share,R.drawable.snim_lion_strong,
                    R.drawable.snim_lion_heart,R.drawable.snim_lion_break,R.drawable.snim_lion_rose,
                    R.drawable.snim_lion_fade

            		};

    private final ArrayList<String> mSmileyTexts;

    private final Pattern mPattern;
    private HashMap<String, Integer> mSmileyToRes;
    /**
     * Static and rebuilt by every constructor, so the most recently built instance's table serves
     * resToSmiley for all callers.
     */
    private static HashMap<Integer, String>  mResToSmiley;

    public ExpressionSwitch() {		
		// textchinese is read by text's indexes, so it must have at least as many entries as text.
		String[] text = SnApp.getAppContext().getResources().getStringArray(DEFAULT_SMILEY_TEXTS);//全局唯一上下文
		String[] textchinese = SnApp.getAppContext().getResources().getStringArray(DEFAULT_SMILEY_TEXTS_CHS);
		mSmileyTexts = new ArrayList<String>();
		for (int i = 0; i < text.length; i++) {
			mSmileyTexts.add(text[i]);
			tokens2chinese.put(text[i], "[" + textchinese[i] + "]");
		}
        // Both the maps and the pattern derive from mSmileyTexts, so every token the pattern can
        // match has a map entry.
        buildSmileyToRes();
        mPattern = buildPattern();
    }

    /**
     * Joins all quoted tokens into one capturing alternation, e.g. tokens /:a and /:b give
     * (\Q/:a\E|\Q/:b\E); branches are tried left to right, so a token listed before a longer token
     * it prefixes wins the match.
     */
    private Pattern buildPattern() {
		StringBuilder builder = new StringBuilder(mSmileyTexts.size() * 3);
		builder.append('(');
		for (String s : mSmileyTexts) {
			builder.append(Pattern.quote(s));
			builder.append('|');
		}
		// Overwrites the trailing '|' with ')'; with no tokens it overwrites the '(' instead,
		// leaving ")", which Pattern.compile rejects.
		builder.replace(builder.length() - 1, builder.length(), ")");
		return Pattern.compile(builder.toString());
	}

    private void buildSmileyToRes() {
		// 确保xml数组与drawable资源数组一致
		if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.size()) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		mSmileyToRes = new HashMap<String, Integer>(mSmileyTexts.size());
		// A repeated token keeps the last id in mSmileyToRes, and a repeated id keeps the last
		// token in mResToSmiley.
		mResToSmiley = new HashMap<Integer, String>(mSmileyTexts.size());
		for (int i = 0; i < mSmileyTexts.size(); i++) {
			mSmileyToRes.put(mSmileyTexts.get(i), DEFAULT_SMILEY_RES_IDS[i]);
			mResToSmiley.put(DEFAULT_SMILEY_RES_IDS[i], mSmileyTexts.get(i));
		}
	}

    /**
     * Returns null for an id not in the table; before any instance exists mResToSmiley is null and
     * this call throws.
     */
    public static String resToSmiley(Integer res) {
    	return mResToSmiley.get(res);
    }
    
    /**
     * 将文本中的表情符号替换为对应的中文描述，如 [微笑]
     */
    public CharSequence replace2chinese(CharSequence text) {
    	// group(1) is the whole token because the pattern has one group around the alternation.
    	Matcher matcher = mPattern.matcher(text);
    	StringBuffer builder = new StringBuffer();
    	while(matcher.find()) {
    		// appendReplacement treats '$' and '\' in the replacement specially, so a Chinese name
    		// containing them would be read as a group reference or escape.
    		matcher.appendReplacement(builder, tokens2chinese.get(matcher.group(1)));//所匹配字符的前一匹配到当前匹配的所有字符追加到sb中	    		
    	}
    	matcher.appendTail(builder);//将最后一次匹配之后的剩余字符追加到sb中
    	// The result is a plain StringBuffer, so any spans on the input are not carried over.
    	return builder;
    }
    
    public CharSequence replace(CharSequence text) {
		// Matching runs on the builder itself; setting spans changes no characters, so match
		// positions stay valid while the loop adds them.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);		
		Matcher matcher = mPattern.matcher(builder);
		while (matcher.find()) {
		    // Every match is a key in mSmileyToRes, as both come from mSmileyTexts, so the lookup
		    // always finds an id to unbox.
		    int resId = mSmileyToRes.get(matcher.group());
		    // The span covers exactly the token, so the text keeps its characters but displays the
		    // drawable; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
		    builder.setSpan(new ImageSpan(SnApp.getAppContext(), resId), matcher.start(),
                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
    
}
