/*
 * Formats tweet metadata for display. makeTweetInfo builds a single colored line of author, date
 * and account joined by a separator, and getTweetAge turns a tweet date into a relative day label.
 * The day boundary is fixed once, in the constructor, and every later age is measured from that
 * midnight.
 */
package com.elvato.rrtrading.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.TwitterModel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TwitterUtils {
    private String separator;
    private int sepLength = 0;

    private int authorColor;
    private int dateColor;
    private int accountColor;
    private int separatorColor;
    private String wrongTime;
    private Calendar calTodayStart;

    private Context mContext;

    public TwitterUtils(Context context, int authorColor, int dateColor, int accountColor, int separatorColor) {
        // The separator is the line string padded with one space on each side, and its length is
        // cached for the span offsets below.
        separator = String.format(" %s ", context.getString(R.string.line));
        sepLength = separator.length();
        this.authorColor = authorColor;
        this.dateColor = dateColor;
        this.accountColor = accountColor;
        this.separatorColor = separatorColor;
        wrongTime = context.getString(R.string.unknown_time);

        calTodayStart = new GregorianCalendar();
        calTodayStart.set(Calendar.MILLISECOND, 0);
        calTodayStart.set(Calendar.SECOND, 0);
        calTodayStart.set(Calendar.MINUTE, 0);
        calTodayStart.set(Calendar.HOUR_OF_DAY, 0);
        // Forces the calendar to recompute its time from the fields just set; the returned value
        // is discarded.
        calTodayStart.getTimeInMillis();

        mContext = context;
    }

    public CharSequence makeTweetInfo(TwitterModel model, String twitterDate) {
        Spannable result = new SpannableString(String.format(
                "%s%s%s%s%s",
                model.getUsername(), separator, twitterDate, separator, model.getAtUsername()
                                                            ));

        String author = model.getUsername();
        // Offsets follow the concatenation order: with a 3-char author, a 3-char separator and a
        // 5-char date, the date spans 6 to 11, the second separator 11 to 14, and the account
        // starts at 14.
        int dateStartsFrom = author.length() + sepLength;
        int separator1 = dateStartsFrom + twitterDate.length();
        int accountStartsFrom = separator1 + sepLength;
        result.setSpan(new ForegroundColorSpan(authorColor), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(separatorColor), author.length(), dateStartsFrom,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(
                new ForegroundColorSpan(dateColor), dateStartsFrom, twitterDate.length() + dateStartsFrom,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                      );
        result.setSpan(new ForegroundColorSpan(separatorColor), separator1, accountStartsFrom,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result
                .setSpan(
                        new ForegroundColorSpan(accountColor), accountStartsFrom,
                        accountStartsFrom + model.getAtUsername().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
        return result;
    }

    /* Convert time to age */
    public String getTweetAge(Date tweetDate) {
        String age;
        try {
            // The difference is in milliseconds from today's midnight, and dividing by 86,400,000
            // gives fractional days.
            long intervalSeconds = tweetDate.getTime() - calTodayStart.getTimeInMillis();
            float intervalDays = intervalSeconds / (float) (24 * 60 * 60 * 1000);

            // A date one day or more past the start of today is treated as invalid and, like a
            // null date, ends in the catch with the unknown-time text.
            if (intervalDays >= 1) {
                throw new Exception("Future tweets not allowed");
            } else if (intervalDays >= 0) {
                age = mContext.getString(R.string.today);
            } else if (intervalDays >= -1) {
                age = mContext.getString(R.string.yesterday);
            } else {
                // Older dates round away from zero: a tweet 30 hours before midnight gives -1.25
                // days, which becomes 2 days ago.
                int daysPassed = (int) Math.ceil(-1 * intervalDays);
                age = daysPassed + " " + mContext.getResources().getQuantityString(R.plurals.twitter_days_ago,
                        daysPassed);
            }
        } catch (Exception ex) {
            age = wrongTime;
        }
        return age;
    }
}
