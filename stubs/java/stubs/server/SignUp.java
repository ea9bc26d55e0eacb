/*
 * Stand-in for the app's sync server (not the real one): the SMS sign-up. It remembers which phone
 * texted which shared code and answers that phone as a TRIAL subscriber; it issues no licence.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-up service (not the real one): shared code to phone, and each phone's
 * trial end (first text + 14 days, as the app's own trial), kept in memory and in smsc.txt.
 */
final class SignUp {

    private static final int TRIAL_DAYS = 14;
    private final Map<String, String> phoneByCode = new HashMap<>();
    private final Map<String, String> expiryByPhone = new HashMap<>();
    private final File file;

    SignUp(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] t = line.split(" ");
                    if (!line.startsWith("#") && t.length == 3) {
                        phoneByCode.put(t[0], t[1]);
                        expiryByPhone.putIfAbsent(t[1], t[2]);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A text to the SMS centre: "<ShortCode> licenseWCode channel:<c> sharedCode:<code>" signs the sender up. */
    synchronized String sms(String from, String text) {
        String phone = from == null ? "" : from.trim();
        if (phone.startsWith("sms://")) {
            phone = phone.substring("sms://".length());
        }
        String code = null;
        boolean license = false;
        for (String word : String.valueOf(text).trim().split("\\s+")) {
            license |= word.equals("licenseWCode");
            if (word.startsWith("sharedCode:")) {
                code = word.substring("sharedCode:".length());
            }
        }
        if (!license || code == null || code.isEmpty() || phone.isEmpty() || phone.contains(" ")) {
            return "ignored";
        }
        phoneByCode.put(code, phone);
        String expiry = expiryByPhone.computeIfAbsent(phone, p -> LocalDate.now().plusDays(TRIAL_DAYS).toString());
        try {
            file.getParentFile().mkdirs();
            boolean created = !file.exists();
            Files.write(file.toPath(), ((created ? "# Stand-in sync server sign-ups (not the real server): sharedCode phone trialEnd\n" : "")
                    + code + " " + phone + " " + expiry + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "OK";
    }

    /**
     * The Subscriber record (key;value;) for a shared code or a phone number: a trial (Normal.Trial)
     * with its end date and the phone as SPN; no licence key (SSN) and no password (SWP). Unknown: "".
     */
    synchronized String subscriber(String codeOrPhone) {
        String phone = phoneByCode.get(codeOrPhone);
        if (phone == null && expiryByPhone.containsKey(codeOrPhone)) {
            phone = codeOrPhone;
        }
        if (phone == null) {
            return "";
        }
        return "SPN;" + phone + ";SLC;Normal.Trial;SE;" + expiryByPhone.get(phone) + ";";
    }
}
