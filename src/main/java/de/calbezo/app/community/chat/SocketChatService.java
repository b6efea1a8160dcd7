/*
 * Wraps a socket.io client for the chat and republishes its events as LiveData for the UI. The
 * constructor registers listeners for connection and chat events, and the ON_DESTROY handler
 * removes them and disconnects, so an instance serves one lifecycle. connect() stores the token
 * before opening the socket, because onConnect sends it with the login event. The server's login
 * reply sets the logged-in flag, history replaces the message list, and new messages or admin
 * deletions publish modified copies. Socket listeners can run off the main thread, so state is
 * published with postValue.
 */
package de.calbezo.app.community.chat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.calbezo.app.community.chat.model.AdminEvent;
import de.calbezo.core.api.model.ChatMessage;
import de.calbezo.app.community.chat.model.DeletedMessageEvent;
import de.calbezo.app.community.chat.model.UnauthorizedEvent;
import de.calbezo.app.community.chat.model.UserInfo;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.SingleLiveEvent;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketChatService implements LifecycleObserver {

    private static final String LOGIN_EVENT = "login";
    private static final String GUEST_LOGIN_EVENT = "guest_login";
    private static final String CHAT_MESSAGE_EVENT = "chat_message";
    private static final String ADMIN_EVENT = "admin";
    private static final String ERROR_EVENT = "error";
    private static final String SYSTEM_MESSAGE_EVENT = "system_message";
    private static final String HISTORY_EVENT = "history";
    private static final String UNAUTHORIZED_EVENT = "unauthorized";

    /**
     * Set by connect() and read by onConnect on every connect, so a reconnect logs in with the
     * last token given.
     */
    private String jsonWebToken;
    private Socket socket;
    /**
     * Socket callbacks update these with postValue. isConnected reads back the last value applied
     * on the main thread.
     */
    private MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();
    private MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();

    private MutableLiveData<ArrayList<ChatMessage>> messages = new MutableLiveData<>();
    /**
     * The newest list, kept beside the LiveData because a value posted with postValue is not yet
     * readable through getValue. onChatMessage and onAdmin build on this field, so successive
     * events do not start from a stale list. It is null until the first history event.
     */
    private ArrayList<ChatMessage> latestMessages;
    private SingleLiveEvent<Void> clearInputEvent = new SingleLiveEvent<>();
    private final Emitter.Listener connectListener = (Object... args) -> onConnect(args);
    private final Emitter.Listener reconnectListener = (Object... args) -> onReconnect(args);
    private final Emitter.Listener connectErrorListener = (Object... args) -> onConnectError(args);
    private final Emitter.Listener connectTimeoutListener = (Object... args) -> onConnectTimeout(args);
    private final Emitter.Listener disconnectListener = (Object... args) -> onDisconnect(args);
    private final Emitter.Listener historyListener = (Object... args) -> onHistory(args);
    private final Emitter.Listener loginListener = (Object... args) -> onLogin(args);
    private final Emitter.Listener guestLoginListener = (Object... args) -> onGuestLogin(args);

    /**
     * args[0] may be a Throwable or another object; either way it is only logged.
     */
    private final Emitter.Listener errorListener = (Object... args) -> {
        Object error = args[0];
        if (error instanceof Throwable) {
            AppLog.logException("[SocketChatService] onError", (Throwable) error);
        } else {
            AppLog.logInfo("[SocketChatService] onError: " + error);
        }
    };

    private final Emitter.Listener systemMessageListener = (Object... args) -> {
        String message = (String) args[0];
        AppLog.logInfo("[SocketChatService] onSystemMessageEvent");
        AppLog.logInfo("[SocketChatService] message: " + message);
    };

    private final Emitter.Listener unauthorizedListener = (Object... args) -> onUnauthorized(args);
    private final Emitter.Listener adminListener = (Object... args) -> onAdmin(args);
    private final Emitter.Listener chatMessageListener = (Object... args) -> onChatMessage(args);

    private Gson gson = new Gson();

    public SocketChatService(String socketServerUrl) throws URISyntaxException {
        // IO.socket only builds the client. Nothing connects until connect() calls
        // socket.connect().
        this.socket = IO.socket(socketServerUrl);
        socket.on(Socket.EVENT_CONNECT, connectListener);
        socket.on(Socket.EVENT_RECONNECT, reconnectListener);
        socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
        socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);

        socket.on(HISTORY_EVENT, historyListener);
        socket.on(LOGIN_EVENT, loginListener);
        socket.on(GUEST_LOGIN_EVENT, guestLoginListener);

        socket.on(CHAT_MESSAGE_EVENT, chatMessageListener);
        socket.on(ERROR_EVENT, errorListener);
        socket.on(SYSTEM_MESSAGE_EVENT, systemMessageListener);
        socket.on(UNAUTHORIZED_EVENT, unauthorizedListener);

        socket.on(ADMIN_EVENT, adminListener);
    }

    private void onConnectTimeout(Object[] args) {
        AppLog.logInfo("[SocketChatService] onConnectTimeoutEvent");
        connectionState.postValue(ConnectionState.DISCONNECTED);
        loggedIn.postValue(Boolean.FALSE);
    }

    private void onDisconnect(Object[] args) {
        AppLog.logInfo("[SocketChatService] onDisconnectEvent");
        connectionState.postValue(ConnectionState.DISCONNECTED);
        loggedIn.postValue(Boolean.FALSE);
    }

    /**
     * Example: history [a, b, c] becomes [c, b, a]. A later chat message d is inserted at index 0,
     * giving [d, c, b, a].
     */
    private void onHistory(Object[] args) {
        Type type = new TypeToken<List<ChatMessage>>() {
        }.getType();
        ArrayList<ChatMessage> chatMessages = gson.fromJson(args[0].toString(), type);
        Collections.reverse(chatMessages);
        latestMessages = chatMessages;

        AppLog.logInfo("[SocketChatService] onHistoryEvent");
        AppLog.logInfo("[SocketChatService] message count: " + chatMessages.size());

        this.messages.postValue(chatMessages);
        // Posting this state is what hides the fragment's loading overlay.
        connectionState.postValue(ConnectionState.CONNECTED_HISTORY_LOADED);
    }

    private void onLogin(Object[] args) {
        UserInfo wpUser = gson.fromJson(args[0].toString(), UserInfo.class);
        AppLog.logInfo("[SocketChatService] onLoginEvent");
        AppLog.logInfo("[SocketChatService] wpUser.username: " + wpUser.getUsername());
        AppLog.logInfo("[SocketChatService] wpUser.userId: " + wpUser.getUserId());
        // Only the login reply sets the flag to true. onConnect resets it to false and
        // onGuestLogin does not change it, so the send button stays disabled after a guest login.
        loggedIn.postValue(Boolean.TRUE);
    }

    private void onGuestLogin(Object[] args) {
        UserInfo guestUser = gson.fromJson(args[0].toString(), UserInfo.class);
        AppLog.logInfo("[SocketChatService] onGuestLoginEvent");
        AppLog.logInfo("[SocketChatService] guestUser.username: " + guestUser.getUsername());
        AppLog.logInfo("[SocketChatService] guestUser.userId: " + guestUser.getUserId());
    }

    /**
     * Removes every listener added in the constructor before disconnecting, so no callback runs
     * after the owning lifecycle is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        AppLog.logInfo("[SocketChatService] OnDestroy...");

        socket.off(Socket.EVENT_CONNECT, connectListener);
        socket.off(Socket.EVENT_RECONNECT, reconnectListener);
        socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
        socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
        socket.off(HISTORY_EVENT, historyListener);
        socket.off(LOGIN_EVENT, loginListener);
        socket.off(GUEST_LOGIN_EVENT, guestLoginListener);
        socket.off(CHAT_MESSAGE_EVENT, chatMessageListener);
        socket.off(ADMIN_EVENT, adminListener);
        socket.off(ERROR_EVENT, errorListener);
        socket.off(SYSTEM_MESSAGE_EVENT, systemMessageListener);
        socket.off(UNAUTHORIZED_EVENT, unauthorizedListener);

        socket.disconnect();
    }

    private void onConnect(Object[] args) {
        AppLog.logInfo("[SocketChatService] onConnectEvent");
        // The login is emitted on each connect with the stored token. loggedIn is reset to false
        // until the server's login event confirms it.
        socket.emit(LOGIN_EVENT, jsonWebToken);

        connectionState.postValue(ConnectionState.CONNECTED);
        loggedIn.postValue(Boolean.FALSE);
    }

    private void onReconnect(Object[] args) {
        AppLog.logInfo("[SocketChatService] onReconnectEvent");

        // Forces a fresh disconnect/connect cycle, so onConnect runs again and re-sends the login.
        socket.disconnect();
        socket.connect();
    }

    private void onUnauthorized(Object[] args) {
        UnauthorizedEvent unauthorizedEvent = gson.fromJson(args[0].toString(), UnauthorizedEvent.class);
        AppLog.logInfo("[SocketChatService] onUnauthorizedEvent");
        AppLog.logInfo("[SocketChatService] message: " + unauthorizedEvent.getMessage());
        AppLog.logInfo("[SocketChatService] code: " + unauthorizedEvent.getCode());
    }

    private void onAdmin(Object[] args) {
        AdminEvent adminEvent = gson.fromJson(args[0].toString(), AdminEvent.class);
        AppLog.logInfo("[SocketChatService] onAdminEvent");
        AppLog.logInfo("[SocketChatService] type: " + adminEvent.getType());
        AppLog.logInfo("[SocketChatService] toString: " + adminEvent.toString());

        // Only deletions are handled; other admin event data is just logged. A message id of 0 is
        // ignored.
        if (adminEvent.getData() instanceof DeletedMessageEvent) {
            DeletedMessageEvent deletedMessageEvent = adminEvent.getData();
            long messageId = deletedMessageEvent.getMessageId();

            if (messageId != 0) {
                ChatMessage deletedMessage = null;
                // A copy of the list is changed and posted, so a list already delivered to
                // observers is never modified.
                ArrayList<ChatMessage> messages = latestMessages;

                if (messages == null || messages.isEmpty()) {
                    return;
                }

                // The first message with a matching entity id is removed. If none matches, nothing
                // is posted.
                for (ChatMessage message : messages) {
                    if (message.getEntityId() == messageId) {
                        deletedMessage = message;
                        break;
                    }
                }

                if (deletedMessage != null) {
                    messages = new ArrayList<>(messages);
                    messages.remove(deletedMessage);
                    latestMessages = messages;
                    this.messages.postValue(messages);
                }
            }
        }
    }

    private void onChatMessage(Object[] args) {
        ChatMessage message = gson.fromJson(args[0].toString(), ChatMessage.class);

        AppLog.logInfo("[SocketChatService] onChatMessageEvent");
        AppLog.logInfo("[SocketChatService] Message: " + message);

        ArrayList<ChatMessage> currentMessages = latestMessages;
        // Messages that arrive before the first history event are dropped, since there is no list
        // yet to insert into. The copy leaves already posted lists unchanged.
        if (currentMessages != null) {
            currentMessages = new ArrayList<>(currentMessages);
            currentMessages.add(0, message);
            latestMessages = currentMessages;
            this.messages.postValue(currentMessages);
        }
    }

    private void onConnectError(Object[] args) {
        // args[0] is cast to Throwable for the warning.
        AppLog.logWarning("[SocketChatService] onConnectErrorEvent", (Throwable) args[0]);
        connectionState.postValue(ConnectionState.DISCONNECTED);
        loggedIn.postValue(Boolean.FALSE);
    }

    public void sendMessage(String message) {
        // When not connected, the message is dropped without notice and the input is not cleared.
        if (!isConnected()) {
            return;
        }

        AppLog.logInfo("[SocketChatService] emitting chat_message event...");
        AppLog.logInfo("[SocketChatService] Sending " + message);

        this.socket.emit(CHAT_MESSAGE_EVENT, message);
        Action.CHAT_SENT.track();
        // Fires the clear-input event that the fragment observes to empty the input field. It
        // happens right after the emit, without waiting for a server reply.
        clearInputEvent.setNull();
    }

    public void connect(String jsonWebToken) {
        AppLog.logInfo("[SocketChatService] connecting...");
        AppLog.logInfo("[SocketChatService] jsonWebToken present: " + (jsonWebToken != null));
        // Stored before socket.connect() because the connect callback reads it.
        this.jsonWebToken = jsonWebToken;
        socket.connect();
    }

    public void disconnect() {
        AppLog.logInfo("[SocketChatService] disconnect...");
        this.socket.disconnect();
    }

    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    public SingleLiveEvent<Void> getClearInputEvent() {
        return clearInputEvent;
    }

    public LiveData<ArrayList<ChatMessage>> getMessages() {
        return messages;
    }

    public boolean isConnected() {
        // Both connected states count. A state that was posted but not yet applied on the main
        // thread is not seen here.
        ConnectionState state = this.connectionState.getValue();
        return state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTED_HISTORY_LOADED;
    }

    /**
     * @return LiveData that is true while the user is logged in to the chat, false if not.
     */
    public LiveData<Boolean> isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * CONNECTED is set on connect and CONNECTED_HISTORY_LOADED after the history event. A
     * disconnect, timeout or connect error sets DISCONNECTED.
     */
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        CONNECTED_HISTORY_LOADED
    }
}
