package com.ixlelin.sympathy;

import org.bukkit.plugin.java.JavaPlugin;

public final class LinkedFate extends JavaPlugin {

    private LinkStore linkStore;

    @Override
    public void onEnable() {
        linkStore = new LinkStore(this);
        linkStore.load();
    }

    @Override
    public void onDisable() { linkStore.save(); }

    /** The running store, so that code that links or lists reaches the links that are loaded and saved. */
    public LinkStore getLinkStore() { return linkStore; }
}
