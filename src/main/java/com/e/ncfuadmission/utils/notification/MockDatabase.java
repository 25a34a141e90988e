/*
 * Supplies fixed sample data for the big picture notification through one shared
 * BigPictureStyleSocialAppData. getBigPictureStyleData hands out that instance, which is created
 * on first use. Its getters return the drawable id, the four texts, the suggested replies and the
 * participants. Every value is set when the instance is built, so every caller sees the same data.
 */
package com.e.ncfuadmission.utils.notification;

import com.e.ncfuadmission.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sample data of the big picture notification: one social post with its picture, texts, the
 * suggested replies and the people in the conversation.
 */
public final class MockDatabase {

    /**
     * The private constructor stops instances from being made, so the class serves only static
     * access.
     */
    private MockDatabase() {
    }

    public static BigPictureStyleSocialAppData getBigPictureStyleData() {
        return BigPictureStyleSocialAppData.getInstance();
    }

    public static class BigPictureStyleSocialAppData {
        private static BigPictureStyleSocialAppData sInstance = null;

        /**
         * Holds a drawable resource id, an int, not the image itself.
         */
        private final int mBigImage = R.drawable.ic_logo_lite;
        private final String mBigContentTitle = "Open day photo";
        private final String mSummaryText = "Open day at the university";
        private final String mContentTitle = "New post";
        private final String mContentText = "Photos from the open day are up";
        /**
         * Three reply choices. getPossiblePostResponses returns this same array, so changing one
         * of its elements changes it for every later caller.
         */
        private final CharSequence[] mPossiblePostResponses =
                new CharSequence[]{"Great!", "See you there", "Thanks"};
        /**
         * Arrays.asList is wrapped in an ArrayList so the list can grow. getParticipants hands out
         * this same list, so changes made through it are shared by every caller.
         */
        private final ArrayList<String> mParticipants =
                new ArrayList<>(Arrays.asList("Admission office"));

        private BigPictureStyleSocialAppData() {
        }

        /**
         * Builds the instance on the first call and returns that same instance on every later
         * call.
         */
        static BigPictureStyleSocialAppData getInstance() {
            if (sInstance == null) {
                sInstance = new BigPictureStyleSocialAppData();
            }
            return sInstance;
        }

        public int getBigImage() {
            return mBigImage;
        }

        public CharSequence getBigContentTitle() {
            return mBigContentTitle;
        }

        public CharSequence getSummaryText() {
            return mSummaryText;
        }

        public CharSequence getContentTitle() {
            return mContentTitle;
        }

        public CharSequence getContentText() {
            return mContentText;
        }

        public CharSequence[] getPossiblePostResponses() {
            return mPossiblePostResponses;
        }

        public ArrayList<String> getParticipants() {
            return mParticipants;
        }
    }
}
