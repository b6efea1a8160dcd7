package de.calbezo.core.api.enums;

public enum PostRating {
    UPVOTE,
    DOWNVOTE
}
