/*
 * Tracks which feature wizards should be shown, using booleans in the "setting_pref" preferences.
 * Keys are the wizard name plus a suffix that differs in TeamLib mode, so each mode keeps its own
 * flags. parseWizardList fills an editor from a server wizard list and posts a sticky event when
 * the live wizard is due. The setters send the choice to the server through ConnectionManager
 * first and cache it locally only after that call finishes, on the io scheduler.
 */
package com.zalvono.moments.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.moments.App;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.WizardVo;
import com.zalvono.moments.viewmodel.event.ShowWizardEvent;

import io.reactivex.Completable;

import org.greenrobot.eventbus.EventBus;

public class WizardHelper {

    public static final String WIZARD_NAME_LIVE = "live";
    public static final String WIZARD_NAME_AUTO_SUGGEST = "auto_suggest";
    private static final String POSTFIX_WIZARD_PREF_KEY = "_wizard_needed_to_show";
    private static final String POSTFIX_TEAM_WIZARD_PREF_KEY = "_team_wizard_needed_to_show"; // for TeamLib

    /**
     * Each array element must be an object with "name" and "show" fields; the editor is returned
     * without being applied, so the caller must commit or apply it.
     */
    public static SharedPreferences.Editor parseWizardList(SharedPreferences.Editor editor, JsonArray arrWizard, boolean isInTeamLibMode) {
        for (JsonElement wizardEle : arrWizard) {
            JsonObject wizard = wizardEle.getAsJsonObject();
            String name = wizard.get("name").getAsString();
            boolean defValue = wizard.get("show").getAsBoolean();
            editor.putBoolean(
                    getWizardPrefKey(name, isInTeamLibMode),
                    defValue
            );
            // The event check runs while parsing, before the caller saves the editor.
            checkTriggerWizard(name, defValue);
        }
        return editor;
    }

    private static void checkTriggerWizard(String name, boolean show) {
        // Only the live wizard, and only when show is true, posts a sticky ShowWizardEvent, so a
        // screen that subscribes later still receives it.
        if (WIZARD_NAME_LIVE.equals(name) && show)
            EventBus.getDefault().postSticky(ShowWizardEvent.showLiveWizard());
    }

    private static Completable setShowWizardAtNextTime(final Context context, final String wizardName, final boolean show) {
        // concatWith runs the preference write only after the server call finishes without error,
        // so a throwing server call leaves the cached flag unchanged.
        return Completable.fromAction(() -> ConnectionManager.getInstance().setShowWizardAtNextTime(wizardName, show))
                .concatWith(Completable.fromAction(() ->
                        context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
                                .putBoolean(getWizardPrefKey(wizardName, App.isInTeamLibMode()), show) // cache key depends on TeamLib mode
                                .apply()));
    }

    /**
     * Writes the same flag for both modes through two separate chains: one sends the setting with
     * true and caches the TeamLib key, the other sends false and caches the normal key.
     */
    public static void setOverPowerShowWizardAtNextTime(final Context context, final String wizardName, final boolean show) {
        WizardVo listWizard[] = {new WizardVo(wizardName, show)};
        Completable.fromAction(() -> ConnectionManager.getInstance().setSetting("wizard_list", listWizard, true))
                .concatWith(Completable.fromAction(() ->
                        context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
                                .putBoolean(getWizardPrefKey(wizardName, true), show)
                                .apply()))
                .subscribeOn(SchedulerProvider.io())
                .subscribe();
        // Both chains are subscribed on the io scheduler independently, so nothing orders the two
        // server calls.
        Completable.fromAction(() -> ConnectionManager.getInstance().setSetting("wizard_list", listWizard, false))
                .concatWith(Completable.fromAction(() ->
                        context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
                                .putBoolean(getWizardPrefKey(wizardName, false), show)
                                .apply()))
                .subscribeOn(SchedulerProvider.io())
                .subscribe();
    }

    private static String getWizardPrefKey(String wizardName, boolean isInTeamLibMode) {
        // For example, "live" gives "live_team_wizard_needed_to_show" in TeamLib mode and
        // "live_wizard_needed_to_show" otherwise.
        return isInTeamLibMode ? wizardName + POSTFIX_TEAM_WIZARD_PREF_KEY : wizardName + POSTFIX_WIZARD_PREF_KEY;
    }

    public static boolean isNeedShowLiveWizard(Context context) {
        return isNeedShowWizard(context, WIZARD_NAME_LIVE);
    }

    private static boolean isNeedShowWizard(Context context, final String wizardName) {
        SharedPreferences sp = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        // The key follows the current App.isInTeamLibMode value, so switching modes reads the
        // other set of flags.
        return sp.getBoolean(
                getWizardPrefKey(wizardName, App.isInTeamLibMode()),
                false    // everything is false for the first time
        );
    }

    /**
     * The call returns at once; the server update and local cache write happen later on the io
     * scheduler.
     */
    public static void setNeedShowLiveWizardNextTime(Context context, boolean show) {
        setShowWizardAtNextTime(context, WizardHelper.WIZARD_NAME_LIVE, show)
                .subscribeOn(SchedulerProvider.io())
                .subscribe();
    }

    public static boolean isNeedShowForYouWizard(Context context) {
        return isNeedShowWizard(context, WIZARD_NAME_AUTO_SUGGEST);
    }

    public static void setNeedShowForYouWizardNextTime(Context context, boolean show) {
        setShowWizardAtNextTime(context, WizardHelper.WIZARD_NAME_AUTO_SUGGEST, show)
                .subscribeOn(SchedulerProvider.io())
                .subscribe();
    }

}
