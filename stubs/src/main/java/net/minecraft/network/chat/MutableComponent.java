// Stand-in for Minecraft's MutableComponent: a literal or translated text with siblings and a Style that the mod can change.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.minecraft.ChatFormatting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static Map<String, String> lang;
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            // Only the mod's en_us.json is loaded, so vanilla keys and keys for any other selected
            // language stay untranslated. Minecraft translates through its current Language.
            try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/ricks_stuff/lang/en_us.json")) {
                if (in != null) {
                    Map<String, String> m = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
                    if (m != null) lang.putAll(m);
                }
            } catch (Exception ignored) {
            }
        }
        return lang;
    }

    private String ownText() {
        if (literal != null) return literal;
        String pattern = lang().get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i >= 0 && i < args.length ? args[i] : null;
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public Style m_7383_() { return style; }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent m_130948_(Style s) { style = s.applyTo(style); return this; }

    public MutableComponent m_130940_(ChatFormatting f) { style = style.applyFormat(f); return this; }

    public MutableComponent m_130944_(ChatFormatting... fs) { for (ChatFormatting f : fs) m_130940_(f); return this; }

    /**
     * This gives the plain text, where Minecraft's toString prints a debug form with the contents,
     * style and siblings.
     */
    @Override public String toString() { return getString(); }
}
