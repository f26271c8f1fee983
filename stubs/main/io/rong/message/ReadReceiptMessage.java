/* Stand-in for RongCloud's read receipt: the content of the message that tells a sender its messages were read. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ReadReceiptMessage extends MessageContent {
}
