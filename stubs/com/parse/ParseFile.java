// Stand-in for com.parse.ParseFile (Parse SDK): a file whose bytes are kept in the on-device Parse store.
package com.parse;

public class ParseFile {
    private String name;
    private byte[] data;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    ParseFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Stores the bytes under a new unique name. */
    public void save() throws ParseException {
        if (data == null) return;
        name = ParseStore.get().saveFile(name, data);
    }

    public byte[] getData() throws ParseException {
        if (data == null) data = ParseStore.get().loadFile(name);
        return data;
    }
}
