package com.telnorix.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class tests one string can be matched by a regex
 * 
 */

public class RegMatcher
{
    /**
     * Default flags used by compile(String).
     */
    public static int FLAGS = Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE
            | Pattern.DOTALL;

    /**
     * Compiles the given regular expression into a pattern with the given flags.
     * 
     * @param regex
     *            The expression used to direct string matching
     * @param flags
     *            Match flags
     * @exception java.lang.IllegalArgumentException
     *                If bit values other than those corresponding to the defined match flags are
     *                set in flags
     * @exception java.util.regex.PatternSyntaxException
     *                If the expression's syntax is invalid
     */

    public static Pattern compile(String regex, int flags)
            throws IllegalArgumentException, PatternSyntaxException
    {
        // Unknown bits in flags throw IllegalArgumentException.
        return Pattern.compile(regex, flags);
    }

    /**
     * Compiles the given regular expression into a pattern with the default FLAGS.
     * 
     * @param regex
     *            The expression used to direct string matching
     * @exception java.lang.IllegalArgumentException
     *                If bit values other than those corresponding to the defined match flags are
     *                set in flags
     * @exception java.util.regex.PatternSyntaxException
     *                If the expression's syntax is invalid
     */

    public static Pattern compile(String regex)
            throws IllegalArgumentException, PatternSyntaxException
    {
        // FLAGS is read at call time, and as a public non-final field, changing it affects every
        // later call.
        return compile(regex, FLAGS);
    }

    /**
     * Compiles the given string into a pattern and tests whether it occurs anywhere in the given
     * text.
     * 
     * @param str
     *            The text to search
     * @param pstring
     *            The expression used to direct string matching
     * @exception java.lang.IllegalArgumentException
     *                If text or pattern is null
     * @exception java.util.regex.PatternSyntaxException
     *                If the expression's syntax is invalid
     */

    public static boolean contains(String str, String pstring)
            throws IllegalArgumentException, PatternSyntaxException
    {
        if (str == null)
            throw new IllegalArgumentException("Illegal text argument");
 
        if (pstring == null)
            throw new IllegalArgumentException("Illegal pattern argument");
 
        // find succeeds on a match anywhere: contains("Hello\nWorld", "o.w") is true because of
        // DOTALL and CASE_INSENSITIVE. The pattern is recompiled on every call.
        return compile(pstring).matcher(str).find();
    }

    /**
     * Compiles the given string into a pattern and test it against the given text.
     * 
     * @param str
     *            The text to test against
     * @param pstring
     *            The string to use to generate the pattern
     * @exception IllegalArgumentException
     *                If str or pstring is null
     */

    public static boolean matches(String str, String pstring)
    {
        if (str == null)
            throw new IllegalArgumentException("Illegal text argument");
 
        if (pstring == null)
            throw new IllegalArgumentException("Illegal pattern argument");
 
        // The whole text must match: matches("abc", "b") is false while contains("abc", "b") is
        // true.
        return compile(pstring).matcher(str).matches();
    }

}
