/* Stand-in for RongCloud's recall notice: what a recalled message's content becomes. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
}
