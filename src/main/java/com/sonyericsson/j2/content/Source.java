package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaIntentSender;

import java.util.List;

/**
 * A source of events of an extension, as registered in LWM: its icons and the texts of the
 * action buttons its events offer.
 */
public class Source {

    private final int id;
    private final String packageName;
    private final String icon1;
    private final String icon2;
    private final List<String> actionTexts;

    /**
     * Creates a source.
     * @param id The lwm id of the source.
     * @param packageName The package name of the extension owning the source.
     * @param icon1 Uri to the colour icon.
     * @param icon2 Uri to the black and white icon.
     * @param actionTexts The texts of the actions, in order.
     */
    public Source(int id, String packageName, String icon1, String icon2, List<String> actionTexts) {
        this.id = id;
        this.packageName = packageName;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.actionTexts = actionTexts;
    }

    /**
     * Gets the lwm id of the source.
     * @return The lwm id.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the package name of the extension owning the source.
     * @return The package name.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets the colour icon.
     * @return Uri to the colour icon.
     */
    public String getIcon1() {
        return icon1;
    }

    /**
     * Gets the black and white icon.
     * @return Uri to the black and white icon.
     */
    public String getIcon2() {
        return icon2;
    }

    /**
     * Gets the number of actions.
     * @return The action count.
     */
    public int getActionsCount() {
        return actionTexts.size();
    }

    /**
     * Gets the text of an action.
     * @param index The action index.
     * @return The action text.
     */
    public String getActionText(int index) {
        return actionTexts.get(index);
    }

    /**
     * Asks the extension to perform an action on one of its events.
     * @param sender The intent sender.
     * @param eventLwmId The lwm id of the event.
     * @param actionIndex The index of the action.
     * @param extensionKey The key of the extension.
     */
    public void sendActionIntent(AhaIntentSender sender, int eventLwmId, int actionIndex,
            String extensionKey) {
        sender.sendEventAction(packageName, extensionKey, eventLwmId, actionIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return packageName + "/" + id;
    }
}
