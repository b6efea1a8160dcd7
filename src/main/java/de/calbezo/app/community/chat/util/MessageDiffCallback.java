package de.calbezo.app.community.chat.util;

import androidx.recyclerview.widget.DiffUtil;

import de.calbezo.core.api.model.ChatMessage;

import java.util.List;

public class MessageDiffCallback extends DiffUtil.Callback {

    private final List<ChatMessage> oldItems;
    private final List<ChatMessage> newItems;

    public MessageDiffCallback(List<ChatMessage> oldItems, List<ChatMessage> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).getEntityId() == newItems.get(newItemPosition).getEntityId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}
