/*
 * Holds a mail's recipient, sender, subject and body and encodes them as semicolon-separated
 * key/value pairs; the recipient also serves as the title.
 */
package unnamed;

public final class MailMessage extends TextSource {
    private String recipient;
    private String sender;
    private String subject;
    private String body;
    private boolean sent = false;

    public MailMessage(String to, String from, String subject, String body) {
        this.recipient = to;
        this.sender = from;
        this.subject = subject;
        this.body = body;
        sent = false;
    }

    public final String getDescription() {
        // Encode mail without using TAB characters
        StringBuffer buffer = new StringBuffer();

        // For recipient a, sender b, subject s and body x the result is
        // MT;a;MF;b;MS;s;MB;x;MBH;false; with MBH always written as false.
        buffer.append("MT").append(';').append(recipient).append(';').append("MF").append(';').append(sender).append(
                ';').append("MS").append(';').append(subject).append(';').append("MB").append(';').append(body).append(
                ';').append("MBH").append(';').append("false").append(';');

        return new String(buffer);
    }

    public final String getTitle() {
        return recipient;
    }

    public final String getSubtitle() {
        return "no.syneria.wegolf.common.Mail";
    }
}
