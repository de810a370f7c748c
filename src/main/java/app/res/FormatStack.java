package app.res;

import org.jdom2.output.Format;
import org.jdom2.internal.ArrayCopy;
import org.jdom2.output.EscapeStrategy;

/**
 * Holds the temporary format settings for each level of an output
 * processing stack.
 */
public final class FormatStack {

    public final boolean specifiedAttributesOnly;

    /**
     * The "root" format. This is the value that should reflect what the user
     * inputed when they created the format originally.
     */
    public final String indent, lineSeparator, encoding;
    public final boolean omitEncoding, omitDeclaration, expandEmptyElements;
    public final EscapeStrategy escapeStrategy;
    public final Format.TextMode textMode;

    /*
     * The following fields are pseudo-expandable arrays for FormatStack
     * storage. We create them with
     * an arbitrary-ish default size, and if that's not enough, we double them
     * and carry on. It's a bit silly to see all these being updated every
     * time we push(), but it's better than defining a fooStack class, and
     * staring at it lovingly for an hour looking for the silly typo that's
     * ruining our day :-) Array access rules anyway!
     */
    public String[] textBefore, textAfter, fullPrefixes, fullSuffixes;
    public boolean[] ignoreTrAXEscapingPIs;
    public Format.TextMode[] textModes;
    public boolean[] setFlags;

    /**
     * Every per-level array has exactly capacity slots and they grow together, so an index valid
     * in one is valid in all.
     */
    public int capacity = 16;
    /**
     * Index of the top entry. Level 0 is the root built by the constructor, and every accessor
     * reads at this index.
     */
    public int level = 0;

    /**
     * Start the stack with the default attributes.
     *
     * @param format the format that supplies the root level settings
     */
    public FormatStack(Format format) {
        this.textAfter = new String[capacity];
        this.textBefore = new String[capacity];
        this.fullPrefixes = new String[capacity];
        this.fullSuffixes = new String[capacity];
        this.ignoreTrAXEscapingPIs = new boolean[capacity];
        this.textModes = new Format.TextMode[capacity];
        this.setFlags = new boolean[capacity];

        this.indent = format.getIndent();
        this.lineSeparator = format.getLineSeparator();
        this.encoding = format.getEncoding();
        this.omitDeclaration = format.getOmitDeclaration();
        this.omitEncoding = format.getOmitEncoding();
        this.expandEmptyElements = format.getExpandEmptyElements();
        this.escapeStrategy = format.getEscapeStrategy();
        this.textMode = format.getTextMode();
        this.specifiedAttributesOnly = format.isSpecifiedAttributesOnly();

        // Level 0 is filled from the format. PRESERVE leaves every whitespace string at the root
        // null.
        textModes[0] = this.textMode;
        if (textModes[0] == Format.TextMode.PRESERVE) {
            textAfter[0] = null;
            textBefore[0] = null;
            fullPrefixes[0] = null;
            fullSuffixes[0] = null;
        } else {
            // textAfter[0] is null only when indent is null. Push copies that null down, so
            // every nested level becomes null too.
            textAfter[0] = this.indent == null ? null : "";
            textBefore[level] = format.getLineSeparator();
            // The root prefix and suffix are both textBefore[0], or both null when textAfter[0] is
            // null.
            fullPrefixes[level] = (textAfter[level] != null) ? textBefore[level] : null;
            fullSuffixes[level] = fullPrefixes[level];
        }
        ignoreTrAXEscapingPIs[level] = format.getIgnoreTrAXEscapingPIs();
        // The root is always a set entry.
        setFlags[level] = true;
    }

    /**
     * Returns whether the current top of the stack is a set entry or a passed
     * entry.
     *
     * @return true if the current top is a set entry
     */
    public boolean isSet() {
        return setFlags[level];
    }

    /**
     * Returns the effective current prefix (the prefix that should be written
     * out following a newline). Note that this could return null to indicate
     * no-newing should occur.
     *
     * @return the current prefix
     */
    public String getCurrentPrefix() {
        return fullPrefixes[level];
    }

    /**
     * Returns the effective current suffix (the prefix that should be written
     * out prior to a newline). Note that this could return null to indicate
     * no-newing should occur.
     *
     * @return the current suffix
     */
    public String getCurrentSuffix() {
        return fullSuffixes[level];
    }

    /**
     * Pop up a level.
     */
    public void pop() {
        // Nothing is cleared, so a later push to the same level reuses its strings. Never pop at
        // level 0, or level goes negative and the next array access throws.
        level -= 1;
    }

    /**
     * Puts the current format as determined by the supplied masks onto the top
     * of the stack and configures everything that needs
     * configuration/reconfiguration.
     */
    public void push() {
        // Each level derives its strings from its parent. With textBefore[0] "B", textAfter[0] ""
        // and indent "E", level 1 gets suffix "B", textAfter "E" and prefix "BE"; level 2 gets
        // "BE", "EE" and "BEE". A level whose textAfter is still non-null keeps its earlier
        // strings.
        level += 1;

        // level rises one step at a time, so one doubling is enough: pushing to level 16 grows 16
        // slots to 32.
        if (level >= capacity) {
            capacity *= 2; // how big will we go?
            textAfter = ArrayCopy.copyOf(textAfter, capacity);
            textBefore = ArrayCopy.copyOf(textBefore, capacity);
            fullPrefixes = ArrayCopy.copyOf(fullPrefixes, capacity);
            fullSuffixes = ArrayCopy.copyOf(fullSuffixes, capacity);

            // resize boolean[] manually (no generics for primitives)
            boolean[] tempb = new boolean[capacity];
            // capacity now exceeds the old length, so min picks the old length and every entry is
            // copied.
            System.arraycopy(ignoreTrAXEscapingPIs, 0, tempb, 0,
                    Math.min(capacity, ignoreTrAXEscapingPIs.length));
            ignoreTrAXEscapingPIs = tempb;

            textModes = ArrayCopy.copyOf(textModes, capacity);

            // resize boolean[] manually (no generics for primitives)
            boolean[] tempr = new boolean[capacity];
            System.arraycopy(setFlags, 0, tempr, 0,
                    Math.min(capacity, setFlags.length));
            setFlags = tempr;
        }

        // the new level starts with the flags of its parent level
        ignoreTrAXEscapingPIs[level] = ignoreTrAXEscapingPIs[level - 1];
        textModes[level] = textModes[level - 1];
        setFlags[level] = setFlags[level - 1];

        // Check if we are starting a preserve section
        // if so, all items are set to null and ignored
        if (textAfter[level - 1] == null || textBefore[level - 1] == null) {

            // Just set it all to null again. All these values will be ignored, so this is a safety issue
            // and the cost of this block of statements is low
            textAfter[level] = null;
            // A null textAfter or textBefore in the parent makes this level null as well. A
            // PRESERVE section therefore covers every nested level.
            textBefore[level] = null;
            fullPrefixes[level] = null;
            fullSuffixes[level] = null;
        } else if (textAfter[level] == null) {
            // set textBefore to what the user set it at THIS level
            // (either in the constructor or the latest setIndent call)
            textBefore[level] = textBefore[level - 1];
            // builds suffixes following this start point
            fullSuffixes[level] = textBefore[level] + textAfter[level -1];

            // as this is the first time we hit this level, we need to set it all up
            textAfter[level] = textAfter[level - 1] + indent;
            // we also add in the "after" value, since, if there is already an
            // indent to be had...we had better have a newline so it shows.
            fullPrefixes[level] = textBefore[level] + textAfter[level];

        } else {
            // this level is already set up, so nothing needs to be changed.
            return;
        }
    }

    /**
     * Set the current TextMode. When TEXTMODE is PRESERVE, all whitespace-altering features are disabled.
     *
     * @param textMode mode top set
     */
    public void setTextMode(final Format.TextMode textMode) {
        // An unchanged mode returns early, leaving deeper cached levels intact.
        if (textModes[level] == textMode) {
            // no need for change ...
            return;
        }
        textModes[level] = textMode;

        // Ordinal 0 is handled as PRESERVE; every other mode takes the default branch.
        switch (textMode.ordinal()) {
            case 0:
                // the first mode (PRESERVE) disables all whitespace handling
                textAfter[level] = null;
                textBefore[level] = null;
                fullPrefixes[level] = null;
                fullSuffixes[level] = null;
                // No further work to perform
                break;
            default:
                textBefore[level] = lineSeparator;
                // fullPrefixes[level] is dependent on textAfter value,
                // so we could not change it for now

                if ((indent == null)
                        || (lineSeparator == null)) {
                    // Shortcut: no more spaces in TRIM modes

                    fullPrefixes[level] = null;
                    // textAfter[level] is not reassigned here and keeps its earlier value.
                    fullSuffixes[level] = null;
                } else {

                    // At level 2 with lineSeparator "B" and indent "E", the loop appends one "E",
                    // giving suffix "BE". One more "E" gives textAfter "EE" and prefix "BEE", the
                    // same strings push builds.
                    if (level > 0) {
                        final StringBuilder sb = new StringBuilder(indent.length() * level);
                        for (int i = 1; i < level; i++) {
                            sb.append(indent);
                        }
                        // we may need return to the previous line after the inner element
                        fullSuffixes[level] = lineSeparator + sb.toString();
                        // for inner elements prefix (text) always should start
                        // from the new line
                        sb.append(indent);
                        textAfter[level] = sb.toString();
                    } else {
                        // root element
                        fullSuffixes[level] = lineSeparator;
                        // The root's textAfter is empty, so both its prefix and its suffix equal
                        // lineSeparator.
                        textAfter[level] = "";
                    }
                    fullPrefixes[level] = lineSeparator + textAfter[level];
                }
        }

        // Now update the inner items

        for (int i = level + 1; i < textAfter.length; i++) {

            // Nulling textAfter sends the next push into its rebuild branch. The scan stops at the
            // first null because the levels below it are already unbuilt.
            if (textAfter[i] == null) {
                // if the next text after is null, all deeper levels are null
                // also ...
                return;
            }

            // Clear all levels deeper than the changed level so that
            // they are rebuilt on the next push.

            textAfter[i] = null;
        }
    }
}
