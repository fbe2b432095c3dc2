// Stand-in for Forge's event bus (stubs/): base class of every posted event.
package net.minecraftforge.eventbus.api;

public class Event {
}
