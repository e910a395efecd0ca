package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab's state: per user the messages (read once listed), whether card keys can be
 * exchanged, and the logs uploaded. Card keys themselves are the shop's ({@link ShopState#cardKeys}):
 * none until a test adds one; what they give is kept in {@link StubState#grant}.
 */
public class MineState {
    public static class Message {
        public String title;
        public String content;
        public long create_time = System.currentTimeMillis();
        public transient boolean read;
    }

    /** Whether the exchange-info route allows card-key exchange. */
    public boolean exchangeOpen = true;
    public final Map<Long, List<Message>> messages = new HashMap<>();
    /** The bodies of the uploaded logs. */
    public final List<String> uploads = new ArrayList<>();

    public Message addMessage(long userId, String title, String content) {
        Message message = new Message();
        message.title = title;
        message.content = content;
        messages.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, message);
        return message;
    }

    public int unread(long userId) {
        int count = 0;
        for (Message message : messages.getOrDefault(userId, List.of())) {
            count += message.read ? 0 : 1;
        }
        return count;
    }
}
