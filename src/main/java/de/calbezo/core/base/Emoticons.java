/*
 * Replaces typed smiley sequences and colon-delimited shortcodes in a text with mapped replacement
 * strings. A static block fills two maps of literal patterns to replacements once, when the class
 * loads. replaceEmoticons applies every pattern of the first map and afterwards every pattern of
 * the second, each over the whole text. This order lets longer keys such as :)) or :persevere: be
 * replaced before shorter keys like :) or :p could match inside them. Within one map the HashMap
 * gives no fixed order, so keys in the same map that overlap have no defined winner.
 */
package de.calbezo.core.base;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Emoticons
{
	/**
	 * First-pass map. Pattern does not define equals, so adding the same key text twice keeps two
	 * separate entries instead of overwriting one.
	 */
	private static final Map<Pattern, String> emoticons = new HashMap<>();
	/**
	 * Second-pass map for short sequences that also occur inside first-map keys, such as :) within
	 * :)) or O:).
	 */
	private static final Map<Pattern, String> textEmoticons = new HashMap<>();

	public static String replaceEmoticons(String text)
	{
		// Each replaceAll returns a new string that the next pattern runs on, so text produced by
		// an earlier replacement can still be matched by a later pattern.
		for(Map.Entry<Pattern, String> item : emoticons.entrySet())
		{
			Matcher matcher = item.getKey().matcher(text);
			text = matcher.replaceAll(item.getValue());
		}
		// Example "Nice :)) :)": the first pass turns :)) into its value and leaves " :)" for this
		// pass. In the reverse order, :) would match inside :)) and leave a stray parenthesis.
		for(Map.Entry<Pattern, String> item : textEmoticons.entrySet())
		{
			Matcher matcher = item.getKey().matcher(text);
			text = matcher.replaceAll(item.getValue());
		}
		return text;
	}

	/**
	 * Pattern.quote makes the key literal, so ( ) ? * | in emoticons are not regex syntax. The
	 * value goes to replaceAll, where $ and backslash have special meaning, so values must not
	 * contain them unescaped.
	 */
	private static void addEmoticon(final String emoticon, final String value)
		{ emoticons.put(Pattern.compile(Pattern.quote(emoticon)), value); }

	/**
	 * Kept apart and replaced after the other emoticons to avoid conflicts
	 */
	private static void addTextEmoticon(final String emoticon, final String value)
		{ textEmoticons.put(Pattern.compile(Pattern.quote(emoticon)), value); }

	static
	{
		// Doubled forms live in the first map so they are consumed before the single :) of the
		// second map can match inside them.
		addEmoticon(":))", "\uD83D\uDE03");
		addEmoticon(":-))", "\uD83D\uDE03");

		addEmoticon(":((", "\uD83D\uDE1E");
		addEmoticon(":-((", "\uD83D\uDE1E");
		addEmoticon(";((", "\uD83D\uDE1E");
		addEmoticon(";-((", "\uD83D\uDE1E");

		// O:) and 3:) contain :), so they also have to be replaced in the first pass.
		addEmoticon("O:)", "\uD83D\uDE07");
		addEmoticon("O:-)", "\uD83D\uDE07");

		addEmoticon("3:)", "\uD83D\uDE08");
		addEmoticon("3:-)", "\uD83D\uDE08");

		// Shortcodes need a colon on both sides, so :smile: does not match inside :sweat_smile:.
		// Replacing them first keeps second-pass keys such as " :o" or " :p" from matching their
		// start, as in " :oops:" or " :persevere:".
		addEmoticon(":frowning:", "\uD83D\uDE1E");
		addEmoticon(":frowning2:", "\uD83D\uDE1E");
		addEmoticon(":upside_down:", "\uD83D\uDE43");
		addEmoticon(":slight_smile:", "\u263A");
		addEmoticon(":smiley:", "\u263A");
		addEmoticon(":smile:", "\uD83D\uDE0A");
		addEmoticon(":blush:", "\uD83D\uDE0A");
		addEmoticon(":sweat_smile:", "\uD83D\uDE05");
		addEmoticon(":relaxed:", "\uD83D\uDE42");
		addEmoticon(":grin:", "\uD83D\uDE00");
		addEmoticon(":grinning:", "\uD83D\uDE00");
		addEmoticon(":grimace:", "\uD83D\uDE2C");
		addEmoticon(":grimacing:", "\uD83D\uDE2C");
		addEmoticon(":relieved:", "\uD83D\uDE0C");
		addEmoticon(":joy:", "\uD83D\uDE02");
		addEmoticon(":eek:", "\uD83D\uDE2E");
		addEmoticon(":shock:", "\uD83D\uDE32");
		addEmoticon(":cool:", "\uD83D\uDE0E");
		addEmoticon(":sunglasses:", "\uD83D\uDE0E");
		addEmoticon(":money_mouth:", "\uD83E\uDD11");
		addEmoticon(":mad:", "\uD83D\uDE20");
		addEmoticon(":angry:", "\uD83D\uDE20");
		addEmoticon(":hug:", "\uD83E\uDD17");
		addEmoticon(":hugging:", "\uD83E\uDD17");
		addEmoticon(":disappointed:", "\uD83D\uDE1E");
		addEmoticon(":worried:", "\uD83D\uDE1F");
		addEmoticon(":yum:", "\uD83D\uDE0B");
		addEmoticon(":irre:", "\uD83D\uDE1D");
		addEmoticon(":stuck_out_tongue_closed_eyes:", "\uD83D\uDE1D");
		addEmoticon(":stuck_out_tongue_winking_eye:", "\uD83D\uDE1C");
		addEmoticon(":stuck_out_tongue:", "\uD83D\uDE1B");
		addEmoticon(":tongue:", "\uD83D\uDE1B");
		addEmoticon(":razz:", "\uD83D\uDE1C");
		addEmoticon(":neutral:", "\uD83D\uDE10");
		addEmoticon(":neutral_face:", "\uD83D\uDE10");
		addEmoticon(":no_mouth:", "\uD83D\uDE36");
		addEmoticon(":smirk:", "\uD83D\uDE0F");
		addEmoticon(":wink:", "\uD83D\uDE09");
		addEmoticon(":cry:", "\uD83D\uDE22");
		addEmoticon(":kissing_heart:", "\uD83D\uDE18");
		addEmoticon(":kissing:", "\uD83D\uDE17");
		addEmoticon(":kiss:", "\uD83D\uDE17");
		addEmoticon(":kissing_smiling_eyes:", "\uD83D\uDE19");
		addEmoticon(":kissing_closed_eyes:", "\uD83D\uDE1A");
		addEmoticon(":lol:", "\uD83D\uDE06");
		addEmoticon(":laugh:", "\uD83D\uDE06");
		addEmoticon(":laughing:", "\uD83D\uDE06");
		addEmoticon(":lmao:", "\uD83D\uDE02");
		addEmoticon(":lmfao:", "\uD83D\uDE02");
		addEmoticon(":slight_frown:", "\uD83D\uDE41");
		addEmoticon(":sad:", "\uD83D\uDE41");
		addEmoticon(":persevere:", "\uD83D\uDE23");
		addEmoticon(":confounded:", "\uD83D\uDE16");
		addEmoticon(":zzz:", "\uD83D\uDE34");
		addEmoticon(":sleeping:", "\uD83D\uDE34");
		addEmoticon(":sleepy:", "\uD83D\uDE2A");
		addEmoticon(":weary:", "\uD83D\uDE29");
		addEmoticon(":tired:", "\uD83D\uDE2B");
		addEmoticon(":tired_face:", "\uD83D\uDE2B");
		addEmoticon(":triumph:", "\uD83D\uDE24");
		addEmoticon(":open_mouth:", "\uD83D\uDE2E");
		addEmoticon(":surprised:", "\uD83D\uDE2E");
		addEmoticon(":oops:", "\uD83D\uDE33");
		addEmoticon(":flushed:", "\uD83D\uDE33");
		addEmoticon(":cry:", "\uD83D\uDE22");
		addEmoticon(":sob:", "\uD83D\uDE2D");
		addEmoticon(":heul:", "\uD83D\uDE2D");
		addEmoticon(":innocent:", "\uD83D\uDE07");
		addEmoticon(":confused:", "\uD83D\uDE15");
		addEmoticon(":rage:", "\uD83D\uDE21");
		addEmoticon(":evil:", "\uD83D\uDC7F");
		addEmoticon(":twisted:", "\uD83D\uDE08");
		addEmoticon(":roll:", "\uD83D\uDE44");
		addEmoticon(":rolling_eyes:", "\uD83D\uDE44");
		addEmoticon(":mrgreen:", "\uD83D\uDE01");
		addEmoticon(":thinking:", "\uD83E\uDD14");
		addEmoticon(":panic:", "\uD83D\uDE31");
		addEmoticon(":scream:", "\uD83D\uDE31");
		addEmoticon(":fearful:", "\uD83D\uDE28");
		addEmoticon(":cold_sweat:", "\uD83D\uDE30");
		addEmoticon(":sweat:", "\uD83D\uDE13");
		addEmoticon(":hushed:", "\uD83D\uDE2F");
		addEmoticon(":anguished:", "\uD83D\uDE27");
		addEmoticon(":disappointed_relieved:", "\uD83D\uDE25");
		addEmoticon(":expressionless:", "\uD83D\uDE11");
		addEmoticon(":wayne:", "\uD83D\uDE11");
		addEmoticon(":egal:", "\uD83D\uDE11");
		addEmoticon(":unamused:", "\uD83D\uDE12");
		addEmoticon(":pensive:", "\uD83D\uDE14");
		addEmoticon(":dizzy:", "\uD83D\uDE35");
		addEmoticon(":dizzy_face:", "\uD83D\uDE35");
		addEmoticon(":astonished:", "\uD83D\uDE32");
		addEmoticon(":zipper_mouth:", "\uD83E\uDD10");
		addEmoticon(":mask:", "\uD83D\uDE37");
		addEmoticon(":head_bandage:", "\uD83E\uDD15");
		addEmoticon(":sick:", "\uD83E\uDD12");
		addEmoticon(":thermometer:", "\uD83E\uDD12");
		addEmoticon(":thermometer_face:", "\uD83E\uDD12");
		addEmoticon(":nerd:", "\uD83E\uDD13");
		addEmoticon(":geek:", "\uD83E\uDD13");
		addEmoticon(":ugeek:", "\uD83E\uDD13");
		addEmoticon(":brille:", "\uD83E\uDD13");
		addEmoticon(":wave:", "\uD83D\uDE4B");
		addEmoticon(":winke:", "\uD83D\uDE4B");
		addEmoticon(":poop:", "\uD83D\uDCA9");
		addEmoticon(":thumbs:", "\uD83D\uDC4D");
		addEmoticon(":thumbsup:", "\uD83D\uDC4D");
		addEmoticon(":thumbsdown:", "\uD83D\uDC4E");
		addEmoticon(":heart_eyes:", "\uD83D\uDE0D");
		addEmoticon(":love:", "\uD83D\uDE0D");

		// These keys start with a space and their values put it back, so "ok :!:" becomes "ok "
		// plus the value, while "a:!:" is left as is. They run before " :?" of the second map,
		// which would otherwise match the start of " :?:" and " :???:".
		addEmoticon(" :???:", " \uD83D\uDE15");
		addEmoticon(" :oO:", " \uD83D\uDE26");
		addEmoticon(" :!:", " \u2757");
		addEmoticon(":exclamation:", "\u2757");
		addEmoticon(" :?:", " \u2753");
		addEmoticon(":question:", "\u2753");

		// :) and :-) need no space before them, so they also match directly after a word: "hi:)"
		// becomes hi followed by the value.
		addTextEmoticon(":)", "\u263A");
		addTextEmoticon(":-)", "\u263A");

		addTextEmoticon("=)", "\uD83D\uDE0A");
		addTextEmoticon("=-)", "\uD83D\uDE0A");

		// The :D forms require a preceding space, so such a smiley at the very start of the text
		// or glued to a word, as in "a:D", is left unchanged.
		addTextEmoticon(" :D", " \uD83D\uDE00");
		addTextEmoticon(" :-D", " \uD83D\uDE00");

		addTextEmoticon(" =D", " \uD83D\uDE06");
		addTextEmoticon(" =-D", " \uD83D\uDE06");

		addTextEmoticon(":(", "\uD83D\uDE1E");
		addTextEmoticon(":-(", "\uD83D\uDE1E");
		addTextEmoticon(";(", "\uD83D\uDE14");
		addTextEmoticon(";-(", "\uD83D\uDE14");

		// Patterns are case-sensitive, so :o and :O are separate keys with separate values.
		addTextEmoticon(" :o", " \uD83D\uDE2E");
		addTextEmoticon(" :-o", " \uD83D\uDE2E");

		addTextEmoticon(" :O", " \uD83D\uDE26");
		addTextEmoticon(" :-O", " \uD83D\uDE26");

		addTextEmoticon(" 8O", " \uD83D\uDE32");
		addTextEmoticon(" 8-O", " \uD83D\uDE32");

		// Anything already turned into a value by the first pass, such as " :?:" or " :???:", no
		// longer contains this key.
		addTextEmoticon(" :?", " \uD83D\uDE15");
		addTextEmoticon(" :-?", " \uD83D\uDE15");

		// No space is required here, so 8) also matches after any character, for example in "(item
		// 8)".
		addTextEmoticon("8)", "\uD83D\uDE0E");
		addTextEmoticon("8-)", "\uD83D\uDE0E");

		addTextEmoticon(" :X", " \uD83D\uDE20");
		addTextEmoticon(" :-X", " \uD83D\uDE20");
		addTextEmoticon(" :x", " \uD83D\uDE20");
		addTextEmoticon(" :-x", " \uD83D\uDE20");

		addTextEmoticon(" :P", " \uD83D\uDE1B");
		addTextEmoticon(" :-P", " \uD83D\uDE1B");
		addTextEmoticon(" :p", " \uD83D\uDE1B");
		addTextEmoticon(" :-p", " \uD83D\uDE1B");

		addTextEmoticon(" ;P", " \uD83D\uDE1C");
		addTextEmoticon(" ;-P", " \uD83D\uDE1C");
		addTextEmoticon(" ;p", " \uD83D\uDE1C");
		addTextEmoticon(" ;-p", " \uD83D\uDE1C");

		addTextEmoticon(":|", "\uD83D\uDE10");
		addTextEmoticon(":-|", "\uD83D\uDE10");

		addTextEmoticon(";)", "\uD83D\uDE09");
		addTextEmoticon(";-)", "\uD83D\uDE09");

		// :'( does not contain :( as a substring, so its place in this map's order does not
		// matter.
		addTextEmoticon(":'(", "\uD83D\uDE25");
		addTextEmoticon(":'-(", "\uD83D\uDE25");
		addTextEmoticon(":,(", "\uD83D\uDE25");
		addTextEmoticon(":,-(", "\uD83D\uDE25");

		addTextEmoticon(" :*", " \uD83D\uDE18");
		addTextEmoticon(" :-*", " \uD83D\uDE18");

		// Case matters again: " XD" and " Xd" map to different values.
		addTextEmoticon(" xD", " \uD83D\uDE06");
		addTextEmoticon(" x-D", " \uD83D\uDE06");
		addTextEmoticon(" XD", " \uD83D\uDE06");
		addTextEmoticon(" X-D", " \uD83D\uDE06");

		addTextEmoticon(" Xd", " \uD83D\uDE0B");
		addTextEmoticon(" X-d", " \uD83D\uDE0B");
	}
}
