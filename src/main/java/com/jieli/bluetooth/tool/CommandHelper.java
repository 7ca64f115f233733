/*
 * Singleton that keeps two lookup tables: one maps a command id to a class-name string, the other
 * caches CommandBase objects under a text key built from opcode and sequence number. Callers
 * register names with addValue and store commands with putCommandBase, then read them back with
 * findClassNameForCmd and getCommand. After release nulls the maps, reads return null and the next
 * write creates a new map.
 */
package com.jieli.bluetooth.tool;

import android.annotation.SuppressLint;

import com.jieli.bluetooth.bean.base.CommandBase;

import java.util.HashMap;

public class CommandHelper {

    private HashMap<Integer, String> commandMap = new HashMap<>();
    private HashMap<String, CommandBase> cacheCommandMap = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    private CommandHelper() {
    }

    /**
     * Double-checked locking on the class object; the volatile field keeps other threads from
     * seeing a half-built instance.
     */
    public static CommandHelper getInstance() {
        if (instance == null) {
            synchronized (CommandHelper.class) {
                if (instance == null) {
                    instance = new CommandHelper();
                }
            }
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public void addValue(int cmd, String clazzName) {
        if (commandMap == null) commandMap = new HashMap<>();
        commandMap.put(cmd, clazzName);

    }

    public void removeCmd(int cmd) {
        if (commandMap != null) {
            commandMap.remove(cmd);
        }
    }

    public void putCommandBase(CommandBase command) {
        if (cacheCommandMap == null) cacheCommandMap = new HashMap<>();
        if (command != null) {
            // For id 5 and sn 3 the key is "5-3"; with any negative sn it is just "5", so such
            // commands share one entry and the later one replaces the earlier.
            String key = getCacheCommandKey(command.getId(), command.getOpCodeSn());
            cacheCommandMap.put(key, command);
        }
    }

    public CommandBase getCommand(int opCode, int opCodeSn) {
        return (cacheCommandMap != null) ? cacheCommandMap.get(getCacheCommandKey(opCode, opCodeSn)) : null;
    }

    // Key is "opCode" or, when a sequence number is given, "opCode-sn"
    public static String getCacheCommandKey(int opCode, int sn) {
        String key = String.valueOf(opCode);
        if (sn >= 0) {
            key += "-" + sn;
        }
        return key;
    }

    public String findClassNameForCommandBase(CommandBase commandBase) {
        String clazzName = null;
        if (commandBase != null) {
            // Lookup uses only the command id; the sequence number plays no part here.
            clazzName = findClassNameForCmd(commandBase.getId());
        }
        return clazzName;
    }

    public String findClassNameForCmd(int cmd) {
        String clazzName = null;
        if (commandMap != null) {
            clazzName = commandMap.get(cmd);
        }
        return clazzName;
    }

    public void release() {
        if (commandMap != null) {
            commandMap.clear();
            commandMap = null;
        }
        if (cacheCommandMap != null) {
            cacheCommandMap.clear();
            cacheCommandMap = null;
        }
        // The next getInstance builds a fresh helper, while holders of the old reference keep
        // working against its nulled maps.
        instance = null;
    }

    private static volatile CommandHelper instance;
    private static int sCmdSequence = 0;
}
