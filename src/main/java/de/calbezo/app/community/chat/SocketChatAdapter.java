/*
 * Displays chat messages in a RecyclerView and reports taps on a message or its avatar to a
 * Callbacks listener. The fragment feeds it through setItems, which copies the new list into its
 * own list. When both the old and new lists have entries, it applies a DiffUtil result and, if the
 * user was looking at the top, scrolls back there after the next layout; otherwise it replaces
 * everything. Each MessageHolder binds the avatar, name, HTML text, moderator badge and name
 * colour, and a relative or absolute time.
 */
package de.calbezo.app.community.chat;

import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.calbezo.app.R;
import de.calbezo.core.api.model.ChatMessage;
import de.calbezo.app.community.chat.util.MessageDiffCallback;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.ui.util.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class SocketChatAdapter extends RecyclerView.Adapter<SocketChatAdapter.MessageHolder> {

    /**
     * The shown list. setItems copies into it instead of keeping the caller's list, and the click
     * handlers index into it by adapter position.
     */
    private final List<ChatMessage> items = new ArrayList<>();
    private final Callbacks callbacks;
    /**
     * Used to read the layout manager's first visible position and to schedule scrolling, and
     * passed to image loading.
     */
    private final RecyclerView recyclerView;

    public SocketChatAdapter(@NonNull RecyclerView recyclerView, Callbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_item, parent, false);

        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder viewHolder, int position) {
        ChatMessage message = items.get(position);
        viewHolder.bind(message);
    }

    public void setItems(List<ChatMessage> messages) {
        // The diff path needs a non-empty old list for the top-message check. An empty old or new
        // list goes to the full reset below.
        if (!items.isEmpty() && !messages.isEmpty()) {
            // If the items where out of sight the RecyclerView will not scroll to top
            // => check if top message is visible, if so scroll to top when the top message changed
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Read before the update is dispatched, so it reflects what the user saw. The cast
            // relies on the LinearLayoutManager the fragment sets.
            int topVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            long currentTopMessageId = items.get(0).getEntityId();

            // The diff is computed from both lists before the old contents are replaced.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MessageDiffCallback(items, messages));

            items.clear();
            items.addAll(messages);
            result.dispatchUpdatesTo(this);

            // Example: position 0 shows message 17 and a new message 18 arrives at index 0. The
            // top id changes from 17 to 18, so a one-time layout listener scrolls to position 0
            // and then removes itself, so later layouts do not jump.
            if (topVisibleItem == 0 && currentTopMessageId != items.get(0).getEntityId()) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.scrollToPosition(0);
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            items.clear();
            items.addAll(messages);
            // With no old or no new entries there is nothing to diff, so every row is rebound.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Callbacks {
        void onMessageSelected(ChatMessage message);

        void onProfileSelected(ChatMessage message);
    }

    public class MessageHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView messageView;
        private final TextView timeView;
        private final ImageView badgeView;

        public MessageHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar_view);
            nameView = view.findViewById(R.id.name_view);
            messageView = view.findViewById(R.id.message_view);
            timeView = view.findViewById(R.id.time_view);
            badgeView = view.findViewById(R.id.badge_view);

            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            view.setOnClickListener(this::onItemClicked);
            avatarView.setOnClickListener(this::onAvatarClicked);
        }

        private void onItemClicked(View ignored) {
            // NO_POSITION occurs while a holder is being removed or its position is pending. The
            // callback is skipped rather than indexing into items with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callbacks.onMessageSelected(items.get(position));
            }
        }

        private void onAvatarClicked(View ignored) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callbacks.onProfileSelected(items.get(position));
            }
        }

        public void bind(ChatMessage message) {
            // The avatar shows a placeholder while loading and uses a circle transformation keyed
            // by the user id.
            ImageRequest.load(message.getAttachment(), avatarView, null,
                    R.drawable.avatar_placeholder, recyclerView,
                    new CircleTransformation("user_" + message.getUserId()));
            nameView.setText(message.getSenderName());
            messageView.setText(AppUtils.htmlToSpanned(message.getText()));
            badgeView.setVisibility(message.isModerator() ? View.VISIBLE : View.GONE);
            nameView.setTextColor(AppInfo.getColor(message.isModerator() ? R.color.chatNameModerator : R.color.chatNameUser));

            // The difference is in milliseconds. Example: a message created two hours ago gives
            // 7,200,000, below DAY_IN_MILLIS (86,400,000), so a relative span with second
            // resolution is shown. Anything older than a day gets a formatted date and time.
            long deltaSeconds = System.currentTimeMillis() - message.getCreatedAt().getTime();
            if (deltaSeconds > DateUtils.DAY_IN_MILLIS) {
                timeView.setText(DateFormatter.formatSmart(message.getCreatedAt(), DateFormatter.Format.DATE_TIME));
            } else {
                timeView.setText(DateUtils.getRelativeTimeSpanString(message.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
            }
        }
    }
}
