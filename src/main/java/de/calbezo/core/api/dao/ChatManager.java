/*
 * Polls the chat endpoint on a Handler timer, merges new and deleted events into one shared
 * ChatDataStore, keeps a persisted unread counter and reports the outcome to a single
 * ChatListener. It also submits new chat texts. All state is static. setListener must run first,
 * because it is the only path that loads or creates the store. setPollInterval then starts
 * polling, and fetchNewMessages does nothing until a poll Handler exists.
 */
package de.calbezo.core.api.dao;

import android.content.Context;
import android.os.Handler;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.lists.ItemGroupList;
import de.calbezo.core.api.request2.CreateChatRequest;
import de.calbezo.core.api.request2.GetDeletedRequest;
import de.calbezo.core.api.request2.GetNewRequest;
import de.calbezo.core.api.response.StatusResponse;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public final class ChatManager {

    /**
     * Defaults to one minute. A negative value makes schedulePoll skip scheduling, so no polling
     * runs.
     */
    static private long pollIntervalMillis = TimeUnit.SECONDS.toMillis(60);

    /**
     * Mirrors the Prefs value under key_chat_new_messages; every change is written back.
     */
    private static int unreadCount;
    /**
     * Non-null only while a poll loop is scheduled; fetchNewMessages and the loop itself check it.
     */
    private static Handler pollHandler;
    private static ChatDataStore chatStore;
    private static ChatListener listener;

    // ---------------------------------------------------------------------
    // Model
    // ---------------------------------------------------------------------

    public static ChatDataStore getChatStore() {
        return chatStore;
    }

    /**
     * Also reloads the counter and the store from disk, replacing any in-memory store, which makes
     * this the required first call.
     */
    public static void setListener(ChatListener listener) {
        ChatManager.listener = listener;
        unreadCount = Prefs.getInt(AppResourceIds.StringRes.key_chat_new_messages);
        loadStore();
    }

    // ---------------------------------------------------------------------
    // Persistence
    // ---------------------------------------------------------------------

    private static void loadStore() {
        // If reading throws, the file is deleted and the earlier store stays in use; on a first
        // load that is a fresh empty one.
        try {
            chatStore = (ChatDataStore) FileStore.readObject(AppBootstrap.getChatDataStorePath());
        } catch (Exception e) {
            AppLog.logException("Failed to load existing chat store", e);
            FileStore.deleteFile(AppBootstrap.getChatDataStorePath());
        }

        if (chatStore == null) {
            chatStore = new ChatDataStore();
        }
    }

    // ---------------------------------------------------------------------
    // Poll
    // ---------------------------------------------------------------------

    /**
     * Restart current polling.
     */
    private static void restartPolling(Context context) {
        // Stopping first cancels the old Handler's queued poll before a new Handler is made.
        stopPolling();
        if (AppVariant.isChatEnabled()) {
            schedulePoll(context);
        }
    }

    private static void stopPolling() {
        if (pollHandler != null) {
            // A null token removes every pending callback and message of this Handler.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
    }

    public static void setPollInterval(Context context, long pollIntervalMillis) {
        ChatManager.pollIntervalMillis = pollIntervalMillis;
        // The new interval applies at once, because the loop is rebuilt rather than waiting for
        // the next tick.
        restartPolling(context);
    }

    public static void resetUnread() {
        unreadCount = 0;
        Prefs.putInt(AppResourceIds.StringRes.key_chat_new_messages, unreadCount);
    }

    /**
     * Flow: ask for events newer than the newest stored one, then ask for deletions in a window
     * before it, then apply deletions before additions so that events deleted meanwhile are never
     * added.
     */
    public static synchronized void fetchNewMessages(final Context context) {
        // polling has been stopped
        if (pollHandler == null) {
            return;
        }

        final long latestId;
        if (getChatStore().getMessages().isEmpty()) {
            latestId = 0;
        } else {
            // Index 0 is the newest event, since ChatDataStore prepends. Example: a newest event
            // at 1000 s asks for events from 1001.
            latestId = getChatStore().getMessages().get(0).getTimestampSeconds();
        }

        final long latestIdSnapshot = latestId;
        // request entries newer than the latest one (+1 to exclude the latest entry itself)
        GetNewRequest getNewRequest = new GetNewRequest(latestId + 1);
        Api.execute(getNewRequest, new ApiRequestListener<ItemGroupList>(context, AppResourceIds.StringRes.app_error_chat) {

            @Override
            public void onRequestSuccess(ItemGroupList result) {
                // Deletions are looked up from five minutes (300 s) before the newest stored
                // event, or from 1 when that would not be positive. Newest 1000 gives 700, while
                // newest 200 or an empty store gives 1.
                GetDeletedRequest getDeletedRequest = new GetDeletedRequest(latestIdSnapshot > TimeUnit.MINUTES.toSeconds(5) ? (latestIdSnapshot - TimeUnit.MINUTES.toSeconds(5)) :  1);
                Api.execute(getDeletedRequest, new ApiRequestListener<long[]>() {

                    @Override
                    public void onRequestSuccess(long[] deletedIds) {
                        // Deleting first prunes result as well, so addMessages counts only the
                        // events that survive.
                        int deletedCount = chatStore.deleteMessages(deletedIds, result);
                        // A newest id of 0, as with an empty store, marks an initial load; its
                        // events are added without raising the unread counter.
                        notifyUnread(chatStore.addMessages(result), deletedCount, latestIdSnapshot == 0);
                    }

                    @Override
                    protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        resetErrorMode();

                        // notify listener about new messages because the deleted call was not successful
                        notifyUnread(chatStore.addMessages(result), 0, latestIdSnapshot == 0);
                    }

                });
            }

        });
    }

    /**
     * Example: with counter 2, three added and none deleted gives 5 and onNewMessages(5). One
     * deleted and none added gives onUnreadChanged(0). With ignoreCounter the count stays the same
     * but is still saved when something was added.
     */
    private static synchronized void notifyUnread(final int addResult, final int deleteResult, final boolean ignoreCounter) {
        if (addResult > 0) {
            unreadCount += ignoreCounter ? 0 : addResult;
            Prefs.putInt(AppResourceIds.StringRes.key_chat_new_messages, unreadCount);
        }

        if (listener != null) {
            if (deleteResult > 0) {
                // messages were deleted; the unread count is passed only if new ones were added
                listener.onUnreadChanged(addResult > 0 ? unreadCount : 0);
            } else if (addResult > 0) {
                listener.onNewMessages(unreadCount);
            } else {
                listener.onNoNewMessages(unreadCount);
            }
        }
    }

    private static void schedulePoll(final Context context) {
        if (pollIntervalMillis < 0) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so polling runs on that thread.
        pollHandler = new Handler();
        // The first poll comes after one second, then one every pollIntervalMillis.
        pollHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    fetchNewMessages(context);
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    // Reposting in finally keeps the loop alive after an exception. stopPolling
                    // nulls the field, which ends the chain.
                    if (pollHandler != null)
                        pollHandler.postDelayed(this, pollIntervalMillis);
                }
            }

        }, 1000);
    }

    // ---------------------------------------------------------------------
    // Api interaction
    // ---------------------------------------------------------------------

    public static synchronized void createChat(final Context context, final String text, final ChatSubmitCallback callback) {
        Api.execute(new CreateChatRequest(text), new ApiRequestListener<StatusResponse>(context, AppResourceIds.StringRes.app_error_chat_create) {

            @Override
            public void onRequestSuccess(StatusResponse response) {
                // The status check ignores case. The follow-up fetch only runs while polling is
                // active.
                if (response.getStatus().toLowerCase().equals("ok")) {
                    TrackingEvent.CHAT_SENT.track();
                    showErrorResource(AppResourceIds.StringRes.success_chat_submit);
                    callback.onSuccess();
                    fetchNewMessages(getContext());
                } else {
                    // Calling onBeforeError directly reuses the failure path, so
                    // callback.onFailure runs here too.
                    onBeforeError(null);
                    if (response.getMessage() != null) {
                        showErrorMessage(response.getMessage());
                    } else {
                        showFallbackError();
                    }
                    AppLog.logError(response.getStatus() + " - " + response.getMessage());
                }
            }

            @Override
            protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                // A null exception here means the server rejected the text with a non-ok status.
                if (!UserSession.isLoggedIn() && (spiceException == null || spiceException.getCause() != null && spiceException.getCause() instanceof RetrofitError)) {
                    // reset the stored username of a guest whose request failed
                    UserSession.setUsername(null);
                }
                callback.onFailure();
            }

        });
    }

    // ---------------------------------------------------------------------
    // Listener
    // ---------------------------------------------------------------------

    public interface ChatSubmitCallback {

        void onSuccess();

        void onFailure();

    }

    public interface ChatListener {

        /**
         * Called when deletions happened; the argument is 0 unless events were also added.
         */
        void onUnreadChanged(int unread);

        /**
         * Called when events were added and none were deleted.
         */
        void onNewMessages(int unread);

        /**
         * Called when nothing was added or deleted, with the unchanged count.
         */
        void onNoNewMessages(int unread);

    }

}
