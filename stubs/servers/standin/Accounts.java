/*
 * Stand-in servers' accounts, read from stubs/data/accounts.txt on the class path.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses whitespace-separated username and password pairs, skipping blank and # lines, in file
 * order.
 */
public final class Accounts {

    private Accounts() {
    }

    /**
     * Usernames with their passwords.
     */
    public static Map<String, String> load() {
        Map<String, String> accounts = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Accounts.class.getResourceAsStream("/accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\\s+");
                    accounts.put(fields[0], fields[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return accounts;
    }
}
