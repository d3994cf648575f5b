/*
 * Opens a one-time guide screen for a given guide type. The caller passes one of the
 * CheckGuidePreferences constants, and the method looks up that guide's flag in the shared Cache
 * singleton. GuessGuideActivity starts only when that flag reads 0, and the guide type travels to
 * it as an int extra.
 */
package com.zaldefen.guess.business.main.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.main.ui.GuessGuideActivity;

public class GuideUtil
{
    /**
     * typeListener chooses both which cached flag is checked and which value is sent to the guide
     * screen. An int that matches no case falls to default, and nothing starts. The Intent is
     * built first, even when no case ends up launching it.
     */
    public static void switchToGuide(Activity activity, int typeListener) {
        Intent intent = new Intent(activity, GuessGuideActivity.class);
        switch (typeListener) {
            // The add and slide cases both check getGuideSlide. While that flag is 0 either type
            // opens the guide, and once it is nonzero neither does.
            case CheckGuidePreferences.guide_add:
                if (Cache.getInstance().getCheckGuide().getGuideSlide() == 0) {
                    // Every case uses the same "guide_slide" key and puts the type itself as the
                    // value. GuessGuideActivity tells the guides apart by that value; passing
                    // guide_mall, for example, sends guide_mall under "guide_slide".
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_slide:
                if (Cache.getInstance().getCheckGuide().getGuideSlide() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_square:
                // Each later case pairs one type with its own flag getter. The flags are only read
                // from the cache here; this method never changes them.
                if (Cache.getInstance().getCheckGuide().getGuideSquare() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_mall:
                if (Cache.getInstance().getCheckGuide().getGuideMall() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_mine:
                if (Cache.getInstance().getCheckGuide().getGuideMine() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_guess_join:
                if (Cache.getInstance().getCheckGuide().getGuideGuessJoin() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_guess_publish:
                if (Cache.getInstance().getCheckGuide().getGuideGuessPublish() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_guess_add_question:
                if (Cache.getInstance().getCheckGuide().getGuideAddQuestion() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_guess_add_answer:
                if (Cache.getInstance().getCheckGuide().getGuideAddAnswer() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            case CheckGuidePreferences.guide_guess_add_price:
                if (Cache.getInstance().getCheckGuide().getGuideAddPrice() == 0) {
                    intent.putExtra("guide_slide", typeListener);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
