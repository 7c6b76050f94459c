package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.commands.OpenAppImage;
import com.sonyericsson.j2.commands.OpenAppStartRequest;

import java.util.LinkedList;

/**
 * The AEAs feeding the accessory's control level, with the most recently started on top. Only the
 * top one controls the accessory; its images are sent one at a time, the next when the accessory
 * acknowledges the previous one.
 */
public class ControlLevelAeaStack {
    private final LinkedList<ControlAea> aeas = new LinkedList<ControlAea>();
    private final LinkedList<ControlImage> imageQueue = new LinkedList<ControlImage>();
    private AhaCommandSender commandSender;
    private AccessoryState accessoryState;
    /** Whether the top AEA has been started, and whether it is paused. */
    private boolean topStarted;
    private boolean topPaused;
    /** The image sent to the accessory and not yet acknowledged, or null. */
    private ControlImage imageAwaitingAck;

    /**
     * Gives the stack what it needs; called by the engine.
     * @param commandSender Sends the control commands to the accessory.
     * @param accessoryState Tells whether the accessory's control level is started.
     */
    public synchronized void setup(final AhaCommandSender commandSender,
            final AccessoryState accessoryState) {
        this.commandSender = commandSender;
        this.accessoryState = accessoryState;
    }

    /**
     * Puts an AEA on top and pauses the previous top. The AEA is started at once if the
     * accessory's control level is started, else when the accessory reports it started.
     * @param aea The AEA to take control.
     */
    public synchronized void startAea(final ControlAea aea) {
        AhaLog.d("Starting control of %s.", aea.getAea().getPackageName());
        if (isTopRunning()) {
            aeas.getFirst().pause();
        }
        aeas.addFirst(aea);
        // Images not yet sent belong to the previous top.
        imageQueue.clear();
        topStarted = false;
        topPaused = false;
        if (accessoryState.isControlLevelStarted()) {
            topStarted = true;
            aea.start(this);
        } else {
            commandSender.sendCommand(new OpenAppStartRequest());
        }
    }

    /**
     * Stops every AEA in the stack, top first, and drops all queued images.
     */
    public synchronized void stopAllControllingAeas() {
        AhaLog.d("Stopping %d control AEAs.", aeas.size());
        for (ControlAea aea : aeas) {
            aea.stop();
        }
        aeas.clear();
        imageQueue.clear();
        imageAwaitingAck = null;
        topStarted = false;
        topPaused = false;
        // On the phone-side switch to the event level the accessory leaves the control level
        // without a stop request, so the next start must ask for the control level again.
        accessoryState.setControlLevelStopped();
    }

    /**
     * Pauses the controlling AEA; its queued images are held until it resumes.
     */
    public synchronized void pauseControllingAea() {
        if (isTopRunning()) {
            topPaused = true;
            aeas.getFirst().pause();
        }
    }

    /**
     * Starts the top AEA if it has not been started yet, or resumes it if it is paused, then sends
     * the next queued image.
     */
    public synchronized void resumePausedAea() {
        if (aeas.isEmpty()) {
            return;
        }
        if (!topStarted) {
            topStarted = true;
            aeas.getFirst().start(this);
        } else if (topPaused) {
            topPaused = false;
            aeas.getFirst().resume();
        }
        sendNextControlImage();
    }

    /**
     * Drops the image the accessory acknowledged and sends the next queued one.
     */
    public synchronized void dequeueFirstControlImage() {
        imageAwaitingAck = null;
        sendNextControlImage();
    }

    /**
     * @return The AEA in control, or null if the stack is empty.
     */
    public synchronized ControlAea getControllingAea() {
        return aeas.peekFirst();
    }

    /**
     * @param packageName Package name of an AEA.
     * @return true if the AEA in control has the given package name.
     */
    public synchronized boolean isControlling(final String packageName) {
        ControlAea top = aeas.peekFirst();
        return top != null && top.getAea().getPackageName().equals(packageName);
    }

    /**
     * @return true if no AEA is in the stack.
     */
    public synchronized boolean isEmpty() {
        return aeas.isEmpty();
    }

    /**
     * Queues an image for the accessory. Ignored unless the owner is the running AEA in control.
     * @param owner The AEA the image comes from.
     * @param image The image.
     */
    public synchronized void addControlImage(final ControlAea owner, final ControlImage image) {
        if (owner != aeas.peekFirst() || !isTopRunning()) {
            AhaLog.d("Skipped control image, its AEA is not in control.");
            return;
        }
        imageQueue.add(image);
        sendNextControlImage();
    }

    private boolean isTopRunning() {
        return !aeas.isEmpty() && topStarted && !topPaused;
    }

    private void sendNextControlImage() {
        if (imageAwaitingAck == null && isTopRunning() && !imageQueue.isEmpty()) {
            imageAwaitingAck = imageQueue.removeFirst();
            commandSender.sendCommand(new OpenAppImage(imageAwaitingAck.getX(),
                    imageAwaitingAck.getY(), imageAwaitingAck.getImage().getImageData(1)));
        }
    }
}
