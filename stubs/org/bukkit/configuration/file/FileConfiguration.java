// Stand-in for the game server's API: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** An empty list where the path is missing or holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (values.get(path) instanceof List<?> list) {
            for (Object item : list) out.add(String.valueOf(item));
        }
        return out;
    }

    public void set(String path, Object value) { values.put(path, value); }

    public abstract void save(File file) throws IOException;
}
