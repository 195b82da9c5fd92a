package jp.co.alvador.trimtab_frame.ui.activity;

import jp.co.alvador.trimtab_frame.util.CharacterManager;

/**
 * Follows the weight calculation of the home screen: when the chart holds too few applications
 * to weigh, the notice view offers a recalculation; with enough of them the notice goes, and each
 * new weight is shown with its band and the character drawn anew.
 */
class WeightCallback implements CharacterManager.Listener {
    private final MainActivity activity;

    WeightCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.mNotificationView.showRecalculateState();
    }

    @Override
    public void onFewCharacters() {
        activity.mFewCharacters = true;
        activity.mCharacterImageComponent.finishLoading();
        activity.mNotificationView.refresh();
    }

    @Override
    public void onManyCharacters() {
        activity.mFewCharacters = false;
        activity.mCharacterImageComponent.finishLoading();
        activity.mNotificationView.updateVisibility();
    }

    @Override
    public void onUpdated() {
        activity.setWeightView();
        activity.mCharacterImageComponent.resetImage();
    }
}
