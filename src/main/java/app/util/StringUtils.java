/*
 * Static helpers that build strings by concatenation or by appending to a caller's StringBuilder,
 * plus two small arithmetic formulas. Helpers given a builder change it in place, so the appended
 * text stays in it after the call. Most of those return the builder's whole text, not just the
 * part they added.
 */
package app.util;

import android.util.JsonReader;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class StringUtils {

	/**
	 * String concatenation turns a null argument into the text "null", so concatStrings(null, "x")
	 * gives "nullx".
	 */
	public static String concatStrings(String s1, String s2) {
		return s1 + s2;
	}

	public static String concatInt(String s, int num) {
		return s + num;
	}
	
	public static String concatLong(String s, long num) {
		return s + num;
	}
	
	public static String concatFragment(String s1, Fragment f, String fragTag) {
		return s1 + f + fragTag;
	}
	public static String concatIntPair(String s1, int num1, String s2, int num2){
		return s1 + num1 + s2 + num2;
	}

	/**
	 * inMax works as a multiplier and outMin as an offset, so mapFloat(5, 2, 3, 1) gives (5 - 2) *
	 * 3 + 1 = 10.
	 */
	public static float mapFloat(float v, float inMin, float inMax, float outMin) {
		return (v - inMin) * inMax + outMin;
	}

	/**
	 * Multiplies before dividing, and integer division truncates: scaleInt(7, 3, 2, 1) is 21 / 2 +
	 * 1 = 11. A divisor of 0 throws ArithmeticException, and a large product wraps around in int.
	 */
	public static int scaleInt(int i1, int scale, int divisor, int i2) {
		return i1 * scale / divisor + i2;
	}

	/**
	 * Appends the reader's next token and its location, as a JSON reader's "Expected X but was"
	 * messages do.
	 */
	public static String appendPair(JsonReader reader, StringBuilder sb) throws IOException {
		// peek looks at the next token without consuming it, so the reader's position is
		// unchanged, though it can throw IOException.
		sb.append(reader.peek());
		sb.append(reader.toString());
		return sb.toString();
	}

	public static String concatThree(String s1, String s2, String s3) {
		return s1 + s2 + s3;
	}

	public static String appendThree(StringBuilder builder, String s1, String s2, String s3) {
		builder.append(s1);
		builder.append(s2);
		builder.append(s3);
		return builder.toString();
	}

	public static String appendTwo(StringBuilder builder, String s1, String s2) {
		builder.append(s1);
		builder.append(s2);
		return builder.toString();
	}

	/**
	 * Logs at debug level under the given tag, and the builder keeps the fragment's text
	 * afterwards.
	 */
	public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
		sb.append(fragment);
		Log.d(tag, sb.toString());
	}
	
	public static StringBuilder startBuilder(String msg){
		return new StringBuilder().append(msg);
	}
	
	public static StringBuilder startBuilderWithInt(String msg, int i, String msg2){
		return new StringBuilder().append(msg).append(i).append(msg2);
	}

	public static String appendViewInfo(RecyclerView rv, StringBuilder sb){
		// The RecyclerView's exception label: itself, its adapter, layout manager and context.
		sb.append(" " + rv.toString() + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
		return sb.toString();
	}
	
	public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String category){
		builder.append(parser.getPositionDescription());
		builder.append(category);
		return builder.toString();
	}
	
	public static void appendFour(StringBuilder builder, String msg1, String msg2, String msg3, String msg4){
		builder.append(msg1);
		builder.append(msg2);
		builder.append(msg3);
		builder.append(msg4);
	}
	/**
	 * capacity is the builder's initial capacity, not text, so it adds no characters to the result.
	 */
	public static String buildIntString(int capacity, String msg1, int i, String msg2, int j){
		// A negative capacity throws NegativeArraySizeException; buildIntString(16, "a", 1, "b",
		// 2) returns "a1b2".
		return new StringBuilder(capacity).append(msg1).append(i).append(msg2).append(j).toString();
	}
}
