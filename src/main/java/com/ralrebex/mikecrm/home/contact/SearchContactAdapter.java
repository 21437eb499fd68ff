/*
 * Binds search results, which are maps with "name" and "content" keys, to two text views per row
 * and colors the part that matches the keyword. Matching tries the literal keyword first, then its
 * full pinyin, then its pinyin initials. Each method tries the name before the content, and the
 * first hit stops the search. Every highlight method sets its view's text whether or not it
 * matches, so a later attempt replaces an earlier plain text. The keyword is set through
 * setKeyword and applies to every row.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.HanziSegmenter;
import com.ralrebex.mikecrm.util.PinyinToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchContactAdapter extends BaseExpandAdapter<Map<String, String>>
{

    /**
     * Null until setKeyword is called. While it is null or empty, rows show plain text only.
     */
    private String keyword = null;

    public SearchContactAdapter(Context context, int layout, List<Map<String, String>> objects)
    {
        super(context, layout, objects);
    }

    @Override
    public Object createHolder()
    {
        return new SearchContactViewHolder(this);
    }

    @Override
    public void bindView(Object holder, View item)
    {
        ((SearchContactViewHolder)holder).nameView = (TextView)item.findViewById(R.id.contact_left_des);
        ((SearchContactViewHolder)holder).contentView = (TextView)item.findViewById(R.id.contact_right_des);
    }

    @Override
    public void bindItem(Object holder, int position)
    {
        String name = items.get(position).get("name");
        String content = items.get(position).get("content");

        ((SearchContactViewHolder)holder).nameView.setText(name);
        ((SearchContactViewHolder)holder).contentView.setText(content);

        // With no keyword, no highlighting runs and the plain texts set above stay as they are.
        if (TextUtils.isEmpty(keyword))
        {
            return;
        }

        // Each failed attempt resets its view to plain text, so at most one view per row ends up
        // with a colored span.
        if (highlightKeyword(((SearchContactViewHolder)holder).nameView, name))
        {
            return;
        }

        if (highlightKeyword(((SearchContactViewHolder)holder).contentView, content))
        {
            return;
        }

        if (highlightPinyinMatch(((SearchContactViewHolder)holder).nameView, name))
        {
            return;
        }
        if (highlightPinyinMatch(((SearchContactViewHolder)holder).contentView, content))
        {
            return;
        }

        if (highlightAbbreviation(((SearchContactViewHolder)holder).nameView, name))
        {
            return;
        }

        if (highlightAbbreviation(((SearchContactViewHolder)holder).contentView, content))
        {
            return;
        }
    }

    /**
     * 根据keyword高亮处理文字
     * @return true:匹配   false:不匹配
     */
    public boolean highlightKeyword(TextView view, String s)
    {
        if (TextUtils.isEmpty(s))
        {
            view.setText("");
            return false;
        }

        // 如果包含keyword
        if (s.indexOf(keyword) != -1)
        {
            // Only the first occurrence is colored. For example, keyword "ab" in "cabab" colors
            // indices 1 to 3.
            highlightRange(view, s, s.indexOf(keyword), s.indexOf(keyword) + keyword.length());
            return true;
        }
        else
        {
            view.setText(s);
            return false;
        }
    }

    /**
     * 根据pinyinmatch高亮处理文字
     * @return true:匹配   false:不匹配
     */
    public boolean highlightPinyinMatch(TextView view, String s)
    {
        if (TextUtils.isEmpty(s))
        {
            view.setText("");
            return false;
        }
        // pinyinIndexList receives the 1-based offsets and pinyinStartIndexList the 0-based ones,
        // one entry per position produced by computeCharOffsets.
        List<Integer> pinyinIndexList = new ArrayList<Integer>();
        List<Integer> pinyinStartIndexList = computeCharOffsets(s, pinyinIndexList);
        // The match is found in the pinyin text, and the two offset lists map its pinyin offsets
        // back to positions in s.
        String pinyin = DateUtils.getPinyinLower(s);
        String pinyinKeyword = DateUtils.getPinyinLower(keyword);
        if (pinyin.indexOf(pinyinKeyword) != -1)
        {
            int offsetStart = pinyin.indexOf(pinyinKeyword);
            int offsetEnd = offsetStart + pinyinKeyword.length();
            // The first position whose 0-based offset is at or after the match start begins the
            // span. The span then ends before the first later position whose 1-based offset
            // exceeds the match end, or at the last position. Example: with starts 0, 1, 3, ends
            // 1, 2, 3 and a match from 2 to 4, i reaches 2, which is the last position, so only
            // position 2 is colored.
            for (int i = 0; i < pinyinIndexList.size(); i++)
            {
                if (pinyinStartIndexList.get(i) >= offsetStart)
                {
                    if (i == pinyinIndexList.size() - 1)
                    {
                        highlightRange(view, s, i, i + 1);
                        return true;
                    }
                    for (int j = i + 1; j < pinyinIndexList.size(); j++)
                    {
                        if (pinyinIndexList.get(j) > offsetEnd)
                        {
                            highlightRange(view, s, i, j);
                            return true;
                        }

                        if (j == pinyinIndexList.size() - 1)
                        {
                            highlightRange(view, s, i, j + 1);
                            return true;
                        }
                    }
                }
            }
        }

        view.setText(s);
        return false;
    }

    /**
     * 按简拼处理
     */
    public boolean highlightAbbreviation(TextView view, String s)
    {
        if (TextUtils.isEmpty(s))
        {
            view.setText("");
            return false;
        }

        // Initials of the text and of the keyword are compared, and the match index in the
        // initials string is then used as a character index into s. For example, initials "zsf"
        // with keyword initials "sf" color characters 1 to 3.
        String initials = DateUtils.getPinyinInitialsLower(s);
        String keywordInitials = DateUtils.getPinyinInitialsLower(keyword);
        if (initials.indexOf(keywordInitials) != -1)
        {
            int start = initials.indexOf(keywordInitials);
            highlightRange(view, s, start, start + keywordInitials.length());
            return true;
        }
        else
        {
            view.setText(s);
            return false;
        }
    }

    /**
     * Fills pinyinIndexList with 1-based offsets into the built pinyin string and returns the matching
     * 0-based ones. Example: an OTHER token "li" adds 1,2 and 0,1. A following HANZI token with pinyin "ab"
     * then adds 3 and 3, which is the last index of "liab".
     */
    public List<Integer> computeCharOffsets(String s, List<Integer> pinyinIndexList)
    {
        ArrayList<PinyinToken> tokens = HanziSegmenter.getInstance().get(s);
        List<Integer> pinyinStartIndexList = new ArrayList<Integer>();
        StringBuffer pinyinStringBuffer = new StringBuffer();

        for (int i = 0; i < tokens.size(); i++)
        {
            // A non-hanzi token adds one entry per source character, and both offsets of each
            // entry point at that same character in the buffer.
            if (tokens.get(i).type != PinyinToken.HANZI)
            {
                int offsetStart = pinyinStringBuffer.length() + 1;
                for (int j = 0; j < tokens.get(i).source.length(); j++)
                {
                    pinyinIndexList.add(offsetStart);
                    pinyinStartIndexList.add(offsetStart - 1);
                    offsetStart++;
                }
                pinyinStringBuffer.append(tokens.get(i).source);
            }
            else
            {
                // A hanzi token adds one entry only: the 1-based start of its pinyin and the
                // 0-based index of its last pinyin letter.
                pinyinIndexList.add(pinyinStringBuffer.length() + 1);
                pinyinStringBuffer.append(tokens.get(i).target);
                pinyinStartIndexList.add(pinyinStringBuffer.length() - 1);
            }
        }
        return pinyinStartIndexList;
    }

    /**
     * Builds a fresh SpannableString with one colored span from start up to, but not including,
     * end. Any earlier span on the view is dropped.
     */
    public void highlightRange(TextView view, String text, int start, int end)
    {
        SpannableString spanStr = new SpannableString(text);
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_highlight_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanStr);
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
}
