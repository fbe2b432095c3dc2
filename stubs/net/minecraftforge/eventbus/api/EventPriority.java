// Stand-in for Forge's event bus (stubs/): listener priority (listeners run in registration order).
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
