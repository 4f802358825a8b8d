package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A chat found by a search, with the kind of chat.
 */
@ParametersAreNonnullByDefault
public class ChatSearchTeaser extends SearchTeaser {

    private final ChatType _chatType;

    public ChatSearchTeaser(ChatId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate, ChatType chatType) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, CoreApp.CONVERSATIONS.getAppId());
        _chatType = chatType;
    }

    @Nonnull
    public ChatType getChatType() {
        return _chatType;
    }

}
