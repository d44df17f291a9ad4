/*
 * Tells the send branch of onClick whether the typed text comments on the state itself or replies
 * to a comment.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

enum CommentType {
    ReplyComment,
    CommentState
}
