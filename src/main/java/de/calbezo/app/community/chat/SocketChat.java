/*
 * Shows a live chat screen: binds a message list, an input field and a send button to a
 * SocketChatService, and opens its socket connection on resume. Each time views are bound, the
 * service's connection state, login flag, message list and clear-input event are observed with the
 * view lifecycle. They drive the overlays, the input state, the adapter and the input field.
 * connect() returns at once when already connected unless forced, then either reuses the string
 * cached through AccountManager.getEmail or fetches a new one with repository.getTermName before
 * handing it to the service. LOGIN and LOGOUT app events reset that cached string and disconnect,
 * and LOGIN also reconnects at once.
 */
package de.calbezo.app.community.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.R;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.chat.SocketChatService.ConnectionState;
import de.calbezo.core.api.model.ChatMessage;
import de.calbezo.app.community.chat.util.ChatTextUtils;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.KeyboardUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.URISyntaxException;

public class SocketChat extends ScreenFragment implements SocketChatAdapter.Callbacks {

    @Inject
    Repository repository;

    /**
     * Holds the pending request started by connect(). It is cleared in onDestroyView, so a
     * response that arrives later is disposed of instead of touching views of a destroyed layout.
     */
    private final CompositeDisposable disposables2 = new CompositeDisposable();

    /**
     * Created in the first bindViews call and kept in this field, so a recreated view reuses the
     * same service and socket. It stays null if the configured socket URL fails to parse.
     */
    private SocketChatService chatService;
    private EditText messageInput;
    private AppCompatImageView sendButton;

    private View loadingOverlay;
    private View errorOverlay;
    private TextView errorText;

    @NonNull
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_socket_chat;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables2.clear();
        applyTextStyles(messageInput);
    }

    @Override
    public void onMessageSelected(ChatMessage message) {
        AppLog.logInfo("[SocketChat] onChatMessageSelected...");
        // Only an explicit false blocks the mention. While the login LiveData has no value yet
        // (null), the tap is still handled.
        if (Boolean.FALSE.equals(chatService.isLoggedIn().getValue())) {
            return;
        }

        String cleanedInput;
        String inputText = messageInput.getText().toString();

        // Builds the new input from the sender name and the current text. It then replaces the
        // whole field and moves the cursor to its end, so typing continues after the inserted
        // mention.
        cleanedInput = ChatTextUtils.insertMention(message.getSenderName(), inputText);

        messageInput.setText(cleanedInput);
        messageInput.setSelection(cleanedInput.length());
        KeyboardUtil.hideKeyboard(getActivity(), messageInput);
    }

    @Override
    public void onProfileSelected(ChatMessage message) {
        AppLog.logInfo("[SocketChat] onProfileImageSelected...");
        // Messages whose user id is zero or negative have no profile to open, so the tap is
        // ignored. A positive id such as 42 is sent with the LOAD_DETAILS event as the "item"
        // extra, next to "text" = "chat".
        if (message.getUserId() <= 0) {
            return;
        }

        Intent intent = new Intent()
                .putExtra("text", "chat")
                .putExtra("item", message.getUserId());

        sendEventWithIntent(AppEvent.LOAD_DETAILS, intent);
    }

    @Override
    public IScreen getScreen() {
        return Screen.PAGE_SOCKET_CHAT;
    }

    @Override
    protected void bindViews(View rootView) {
        loadingOverlay = rootView.findViewById(R.id.loading_overlay);
        messageInput = rootView.findViewById(R.id.input_message);
        sendButton = rootView.findViewById(R.id.button_send);
        errorOverlay = rootView.findViewById(R.id.error_overlay);
        errorText = rootView.findViewById(R.id.error_text);

        RecyclerView recyclerView = rootView.findViewById(R.id.message_recycler_view);

        SocketChatAdapter adapter = new SocketChatAdapter(recyclerView, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        // The null check keeps one service per fragment instance across view recreation. Without
        // it, each new view would open a second socket with its own listeners.
        if (chatService == null) {
            try {
                chatService = new SocketChatService(ApiEndpoints.getInstance().getConfig().socketUrl);
            } catch (URISyntaxException e) {
                AppLog.logException("[SocketChat] Invalid server url", e);
            }
        }

        // Registered on the fragment lifecycle, not the view lifecycle. The service's ON_DESTROY
        // handler therefore removes its socket listeners and disconnects only when the fragment
        // itself is destroyed.
        getLifecycle().addObserver(chatService);

        // These observers use the view lifecycle owner, so they stop with the view while the
        // service lives on. A new view subscribes afresh on its next bindViews.
        chatService.getConnectionState().observe(getViewLifecycleOwner(), this::onConnectionStateChanged);
        chatService.isLoggedIn().observe(getViewLifecycleOwner(), this::updateInputState);
        chatService.getMessages().observe(getViewLifecycleOwner(), adapter::setItems);
        chatService.getClearInputEvent().observe(getViewLifecycleOwner(), this::clearInput);

        rootView.findViewById(R.id.button_reconnect).setOnClickListener(this::onReconnectClicked);
        sendButton.setOnClickListener(this::onSendClicked);
        messageInput.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * CONNECTED only hides the error overlay. The loading overlay shown by connect() stays until
     * the history event moves the state to CONNECTED_HISTORY_LOADED.
     */
    private void onConnectionStateChanged(ConnectionState connectionState) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            showError(ErrorSource.DISCONNECT);
        } else if (connectionState == ConnectionState.CONNECTED) {
            hideErrorOverlay();
        } else if (connectionState == ConnectionState.CONNECTED_HISTORY_LOADED) {
            hideLoadingOverlay();
        }
    }

    private void hideErrorOverlay() {
        errorOverlay.setVisibility(View.GONE);
    }

    private void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.GONE);
    }

    private void clearInput(Void ignored) {
        messageInput.setText("");
    }

    private void onReconnectClicked(View ignored) {
        connect(true, true);
    }

    private void onSendClicked(View ignored) {
        sendMessage();
    }

    /**
     * Returning true marks the IME send action as handled. Any other action id returns false, so
     * the editor keeps its default behaviour.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }

        return false;
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        // Clearing the cached string before connect(true, false) makes connect() see an empty
        // value and request a new one. The socket then logs in again with a freshly fetched value.
        if (event == AppEvent.LOGIN) {
            AccountManager.setEmail(null);
            AppLog.logInfo("[SocketChat] Logged in …");
            chatService.disconnect();
            connect(true, false);
        } else if (event == AppEvent.LOGOUT) {
            AccountManager.setEmail(null);
            chatService.disconnect();
        } else {
            super.handleEvent(event, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // We have to check if we are connected to the chat server
        connect(false, false);
    }

    /**
     * forceReconnect skips the already-connected check, and forceTokenRequest fetches a new string
     * even when one is cached. onResume passes (false, false), a LOGIN event passes (true, false)
     * and the reconnect button passes (true, true).
     */
    private void connect(boolean forceReconnect, boolean forceTokenRequest) {
        if (chatService.isConnected() && !forceReconnect) {
            return;
        }

        hideErrorOverlay();
        showLoadingOverlay();

        String email = AccountManager.getEmail();
        // Example: on the first resume with nothing cached, email is empty, so the request runs.
        // On a later resume after a disconnect, the cached value goes straight to
        // chatService.connect without a request.
        if (TextUtils.isEmpty(email) || forceTokenRequest) {
            // The request runs on the io scheduler and its result is observed on the main thread,
            // because both callbacks touch views and the service.
            disposables2.add(repository.getTermName(AccountManager.getUserEmailAddress())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<String>() {
                        @Override
                        public void onSuccess(@NonNull String jwt) {
                            // The returned value is cached through AccountManager.setEmail, so
                            // later connects can skip the request. It is then handed to the
                            // service, which sends it with the login event once the socket
                            // connects.
                            AccountManager.setEmail(jwt);
                            chatService.connect(jwt);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // On failure the cache is cleared, so the next connect() requests
                            // again. The loading overlay is replaced by the request error.
                            AccountManager.setEmail(null);
                            AppLog.logException(e);
                            hideLoadingOverlay();
                            showError(ErrorSource.JWT_REQUEST);
                        }
                    }));
        } else {
            chatService.connect(email);
        }
    }

    private void showError(ErrorSource errorSource) {
        // The error text is the error_information string, with the ErrorSource's resolved message
        // as its format argument.
        errorText.setText(getString(R.string.error_information, errorSource.getTextAsString()));
        errorOverlay.setVisibility(View.VISIBLE);
    }

    private void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void sendMessage() {
        String message = messageInput.getText().toString();

        // Blank input is not sent. Instead, applyTextStyle is applied with the blank-input
        // message, and 5000 ms later, on a Handler bound to the calling thread's looper,
        // hideKeyboard applies applyTextStyles to the input.
        if (ChatTextUtils.isBlank(message)) {
            applyTextStyle(messageInput, R.string.message_error_input_blank);
            new Handler().postDelayed(this::hideKeyboard, 5000);
            return;
        }

        // The text is trimmed before sending, so "  hi " goes out as "hi". The field is not
        // cleared here but when the service fires its clear-input event after emitting.
        chatService.sendMessage(message.trim());
    }

    private void hideKeyboard() {
        applyTextStyles(messageInput);
    }

    private void updateInputState(final Boolean state) {
        // Receives the service's logged-in flag, which the send button follows directly.
        sendButton.setEnabled(state);

        if (state) {
            messageInput.setHint(AppInfo.getResources().getString(R.string.message_hint_input_logged_in, AccountManager.getLocale()));
            // While logged in, the touch listener returns false, so touches reach the EditText
            // normally and it can be edited. This also replaces the listener set in the logged-out
            // case.
            messageInput.setOnTouchListener((view, event) -> false);
        } else {
            messageInput.setHint(R.string.message_hint_input_not_logged_in);
            // While not logged in, the listener consumes every touch, so the field cannot be
            // focused for typing and a tap leads to the login prompt instead.
            messageInput.setOnTouchListener(this::onInputTouched);
        }
    }

    private boolean onInputTouched(View view, MotionEvent motionEvent) {
        // Acting only on ACTION_UP shows the login note and dialog once per tap, not also on down
        // and move events. performClick is called because the consumed touch would otherwise not
        // count as a click.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            showMessage(R.string.message_error_user_login_note);
            getToolbarActivity().showDialog(DialogScreen.LOGIN.createDialog());
            messageInput.performClick();
        }

        return true;
    }

    /**
     * Maps each error cause to a string resource shown in the error overlay.
     */
    private enum ErrorSource {
        JWT_REQUEST(R.string.message_error_jwt_request),
        DISCONNECT(R.string.message_error_disconnect);

        @StringRes
        private final int text;

        ErrorSource(@StringRes int resId) {
            text = resId;
        }

        public int getText() {
            return text;
        }

        public String getTextAsString() {
            // Resolves the resource through AppInfo's resources rather than through the fragment's
            // context.
            return AppInfo.getResources().getString(getText());
        }
    }
}
