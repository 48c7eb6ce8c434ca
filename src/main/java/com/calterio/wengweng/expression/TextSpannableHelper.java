/*
 * Converts raw weng text into a SpannableStringBuilder in one left-to-right pass. build finds each
 * piece of markup with one regex, copies the plain text before it, then appends the markup or its
 * display form and attaches a span. Face pictures are looked up in a name-to-index map that is
 * loaded once and shared by every instance. The constructor does all the work, so getSpannable
 * only hands back the finished result.
 */
package com.calterio.wengweng.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calterio.wengweng.R;
import com.calterio.wengweng.utils.WengTypeUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns weng markup into spans: a face "(#name)" into its picture, a mention "@uname(uid) " and a
 * topic "#topic#" into WengClickSpans. Mode 0 (display) shows a mention as "@uname "; mode 1
 * (inside an EditText) keeps the text exactly as given and only lays the spans over it.
 */
public class TextSpannableHelper {

    /**
     * Any mode other than this one is treated as display mode.
     */
    private static final int MODE_EDIT = 1;

    // group 1 face name | group 2 uname, 3 uid, 4 trailing space | group 5 topic
    private static final Pattern MARKUP = Pattern
            .compile("\\(#([^()#]+)\\)|@([^@\\s()]+)\\((\\d+)\\)( ?)|#([^#()\\r\\n]+)#");

    /**
     * Edge length of every face picture in dp; faceDrawable scales it by screen density.
     */
    private static final int FACE_SIZE_DP = 20;

    /**
     * Maps a face name to its index in WengTypeUtil.WENGFACE_IMAGE; null until the first faceIndex
     * call, then shared by all instances.
     */
    private static HashMap<String, Integer> sFaceIndex;

    private Context mContext;
    private SpannableStringBuilder mSpannable;

    /**
     * A null text is built as an empty string, so getSpannable never returns null. mContext is set
     * first because build needs it for spans and resources.
     */
    public TextSpannableHelper(Context context, String text, int mode) {
        mContext = context;
        mSpannable = build(text == null ? "" : text, mode);
    }

    public SpannableStringBuilder getSpannable() {
        return mSpannable;
    }

    /**
     * Each pass copies plain text up to the next match, handles that match and moves pos past it.
     * find(pos) restarts the search at pos, which lets the unknown-face case skip a single
     * character. Whatever follows the last match is copied at the end, and empty text gives an
     * empty builder.
     */
    private SpannableStringBuilder build(String text, int mode) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Matcher m = MARKUP.matcher(text);
        int pos = 0;
        while (pos < text.length() && m.find(pos)) {
            sb.append(text, pos, m.start());
            int start = sb.length();
            if (m.group(1) != null) {
                Integer face = faceIndex().get(m.group(1));
                if (face == null) {
                    // not a face: keep the "(" and look on after it
                    sb.append('(');
                    // Example: for "(#xyz) #a#" with no face named xyz, only "(" is consumed. The
                    // search resumes at "#xyz)", which fails as a topic because of ")", then
                    // matches "#a#", and the skipped "#xyz) " is copied as plain text.
                    pos = m.start() + 1;
                    continue;
                }
                sb.append(m.group());
                // faceIndex only stores indexes below WENGFACE_IMAGE.length, so this lookup stays
                // in range. The "(#name)" text remains under the ImageSpan.
                sb.setSpan(new ImageSpan(faceDrawable(WengTypeUtil.WENGFACE_IMAGE[face]), ImageSpan.ALIGN_BOTTOM),
                        start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (m.group(2) != null) {
                String name = "@" + m.group(2);
                WengClickSpan span = new WengClickSpan(mContext, WengClickSpan.EXP_TYPE_AT, m.group(3), name);
                if (mode == MODE_EDIT) {
                    sb.append(m.group());
                    // The span covers "@uname(uid)" but not the trailing space. m.end(3)+1 is the
                    // end of ")", subtracting m.start() gives its offset in the match, and adding
                    // start maps it into sb. For "@ann(42) " that offset is 8.
                    sb.setSpan(span, start, m.end(3) + 1 - m.start() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sb.append(name);
                    sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Group 4 is " " or empty, never null once group 2 matched. It is appended
                    // after setSpan so the space stays outside the clickable part.
                    sb.append(m.group(4));
                }
            } else {
                sb.append(m.group());
                // The tag id is the topic without its "#" marks, while the shown text keeps them.
                sb.setSpan(new WengClickSpan(mContext, WengClickSpan.EXP_TYPE_TAG, m.group(5), m.group()),
                        start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pos = m.end();
        }
        if (pos < text.length()) {
            sb.append(text, pos, text.length());
        }
        return sb;
    }

    private Drawable faceDrawable(int resId) {
        Drawable d = mContext.getResources().getDrawable(resId);
        // Rounds dp to pixels: at density 1.5, 20*1.5+0.5=30.5 truncates to 30. Bounds must be
        // set, or the ImageSpan draws at zero size.
        int size = (int) (FACE_SIZE_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
        d.setBounds(0, 0, size, size);
        return d;
    }

    private HashMap<String, Integer> faceIndex() {
        if (sFaceIndex == null) {
            String[] names = mContext.getResources().getStringArray(R.array.face_name_array);
            HashMap<String, Integer> index = new HashMap<String, Integer>();
            // Stops at the shorter of the two arrays, so every stored index is valid for
            // WENGFACE_IMAGE. A repeated name keeps its last index.
            for (int i = 0; i < names.length && i < WengTypeUtil.WENGFACE_IMAGE.length; i++) {
                index.put(names[i], i);
            }
            // The map is stored only once it is filled. The resources of whichever context comes
            // first decide the names for all later instances.
            sFaceIndex = index;
        }
        return sFaceIndex;
    }
}
