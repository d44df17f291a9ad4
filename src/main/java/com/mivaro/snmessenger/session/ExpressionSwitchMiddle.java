/*
 * Turns emoticon text in a message into inline images, and maps an image back to its text. The
 * constructor loads the emoticon strings from the expression_text array and pairs each one by
 * index with an entry of DEFAULT_SMILEY_RES_IDS in two lookup maps. It then compiles one regex
 * that matches any of the strings, and replace runs that regex over a message, covering each hit
 * with an ImageSpan. The drawable-to-text map is static and is rebuilt by every construction, so
 * resToSmiley needs at least one instance to have been created first.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A helper class to handle smilies */
public class ExpressionSwitchMiddle {

	/**
	 * Alternation of every emoticon string, each quoted so characters like ( or ) match literally;
	 * it is built once per instance, after the maps.
	 */
	private final Pattern mPattern;
	private final int DEFAULT_SMILEY_TEXTS = R.array.expression_text;
	/**
	 * Emoticon strings in resource order; entry i is drawn with DEFAULT_SMILEY_RES_IDS[i], so both
	 * arrays must keep the same order and length.
	 */
	private final String[] mSmileyTexts;
	private HashMap<String, Integer> mSmileyToRes;
	/**
	 * Static reverse map from drawable ID to emoticon text; each constructor call replaces it,
	 * which lets the static resToSmiley answer without an instance.
	 */
	private static HashMap<Integer, String> mResToSmiley;
	
	// we don't expect anyone to modify this array! 
	private static final int[] DEFAULT_SMILEY_RES_IDS = {
		R.drawable.snim_a001_smile,
		R.drawable.snim_a002_laughter,
		R.drawable.snim_a003_adore,
		R.drawable.snim_a004_dizzy,
		R.drawable.snim_a005_sweat,
		R.drawable.snim_a006_ice,
		R.drawable.snim_a007_greedy,
		R.drawable.snim_a008_lovely,
		R.drawable.snim_a009_dead,
		R.drawable.snim_a010_blackness,
		R.drawable.snim_a011_titter,
		R.drawable.snim_a012_cry,
		R.drawable.snim_a013_poor,
		R.drawable.snim_a014_wounded,
		R.drawable.snim_a015_yell,
		R.drawable.snim_a016_daze,
		R.drawable.snim_a017_sob,
		R.drawable.snim_a018_sleep,
		R.drawable.snim_a019_shy,
		R.drawable.snim_a020_fright,
		R.drawable.snim_a021_lust,
		R.drawable.snim_a022_nosepicking,
		R.drawable.snim_a023_guilty,
		R.drawable.snim_a024_cool,
		R.drawable.snim_a025_bomb_out,
		R.drawable.snim_a026_grievance,
		R.drawable.snim_a027_kiss,
		R.drawable.snim_a028_sinister_smile,
		R.drawable.snim_a029_angry,
		R.drawable.snim_a030_gaunt,
		R.drawable.snim_a031_strive,
		R.drawable.snim_a032_adobe,
		R.drawable.snim_a033_complacent,
		R.drawable.snim_a034_vomit,
		R.drawable.snim_a035_naughty,
		R.drawable.snim_a036_shocked,
		R.drawable.snim_a037_query,
		R.drawable.snim_a038_disdain,
		R.drawable.snim_a039_sickness,
		R.drawable.snim_a040_embarrassed,
		R.drawable.snim_a041_shut_up,
		R.drawable.snim_a042_tired,
		R.drawable.snim_a043_sadness,
		R.drawable.snim_b001_good,
		R.drawable.snim_b002_bad,
		R.drawable.snim_b003_ok_ok,
		R.drawable.snim_b004_tempt,
		R.drawable.snim_b005_no_no,
		R.drawable.snim_b006_handshacke,
		R.drawable.snim_b007_win,
		R.drawable.snim_b008_bye,
		R.drawable.snim_c001_heart,
		R.drawable.snim_c002_broken_heart,
		R.drawable.snim_c003_sun,
		R.drawable.snim_c004_cake,
		R.drawable.snim_c005_pig,
		R.drawable.snim_c006_coffee,
		R.drawable.snim_c007_bomb,
		R.drawable.snim_c008_shit,
		R.drawable.snim_c009_flower,
		R.drawable.snim_c010_droop_flower,
		R.drawable.snim_c011_knife,
		R.drawable.snim_c012_meal,
		R.drawable.snim_c013_v5,
		R.drawable.snim_c014_beer,
		R.drawable.snim_c015_crow,
		R.drawable.snim_c016_gift,	
		R.drawable.lion_smile,
		R.drawable.lion_grin,
		R.drawable.lion_come,
		R.drawable.lion_titter,
		R.drawable.lion_applaud,
		R.drawable.lion_shy,
		R.drawable.lion_dig,
		R.drawable.lion_nice,
		R.drawable.lion_run,
		R.drawable.lion_call,
		R.drawable.lion_mua,
		R.drawable.lion_tongue,
		R.drawable.lion_wuyu,
		R.drawable.lion_kiss,
		R.drawable.lion_but,
		R.drawable.lion_han,
		R.drawable.lion_cry,
		R.drawable.lion_heng,
		R.drawable.lion_lookd,
		R.drawable.lion_anger,
		R.drawable.lion_shock,
		R.drawable.lion_roar,
		R.drawable.lion_sad,
		R.drawable.lion_sleep,
		R.drawable.lion_foodie,
		R.drawable.lion_peek,
		R.drawable.lion_richer,
		R.drawable.lion_fc,
		R.drawable.lion_morning,
		R.drawable.lion_bome,
		R.drawable.lion_eat,
		R.drawable.lion_money,
		R.drawable.lion_passby,
		R.drawable.lion_gift,
		R.drawable.lion_ok,
		R.drawable.lion_v,
		R.drawable.lion_bye,
		R.drawable.lion_share,
		R.drawable.lion_strong,
		R.drawable.lion_heart,
		R.drawable.lion_break,
		R.drawable.lion_rose,
		R.drawable.lion_fade
	};

	public ExpressionSwitchMiddle (Context mContext) {
		mSmileyTexts = SnApp.getAppContext().getResources().getStringArray(R.array.expression_text);
		// Each call builds fresh maps and first throws IllegalStateException if the text and ID
		// arrays differ in length. Because this runs before buildPattern, an empty text array is
		// rejected here (the ID table is not empty) instead of producing the malformed pattern
		// ")".
		buildSmileyToRes("1");
		buildSmileyToRes("0");
		mPattern = buildPattern(); 
	}
	
	/** builds the regular expression we use to find smileys in {@link #replace}. */
	private Pattern buildPattern() {
		// Set the StringBuilder capacity with the assumption that the average smily is 3 characters long. 
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

		// Build a regex that looks like (:-)|:-(|...), but escaping the smilies properly so they will be interpreted literally by the regex matcher.
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')' 
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		// Alternatives are tried left to right at each position, so if one emoticon is a prefix of
		// a later one, such as ":)" listed before ":))", the shorter, earlier one wins.
		return Pattern.compile(patternString.toString());
	}
	
	private void buildSmileyToRes(String type) {
		if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		mSmileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
		mResToSmiley = new HashMap<Integer,String>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// A duplicate text keeps the ID of its last occurrence here, and a duplicate ID keeps
			// its last text in the reverse map.
			mSmileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
			mResToSmiley.put(DEFAULT_SMILEY_RES_IDS[i], mSmileyTexts[i]);
		}
	}

	public static String resToSmiley(Integer drawableId){
		// Returns null for an ID that is not in the table.
		return mResToSmiley.get(drawableId);
	}
	
   /** Adds ImageSpans to a CharSequence that replace textual emoticons such as :-) with a graphical version. 
    * @param text A CharSequence possibly containing emoticons 
    * @return A CharSequence annotated with ImageSpans covering any recognized emoticons. 
    */
	public CharSequence replace(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);		
		// Matching runs on the input while the spans go on the copy; the offsets agree because the
		// builder starts with the same characters.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of mSmileyTexts, so the lookup finds a key and the unboxing to
			// int never sees null.
			int resId = mSmileyToRes.get(matcher.group());
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later right before or after the
			// emoticon from being pulled under the image.
			builder.setSpan(new ImageSpan(SnApp.getAppContext(), resId),
					matcher.start(),
					matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
}
