package net.tordevel.scp_core.dispersal;

/** How a {@link DispersalManager#disperse} call interacts with world
 *  geometry. Only walls between source and listener matter. */
public enum Occlusion {
    /** No raycast. Every listener within radius is hit, walls be damned. */
    NONE,
    /** Ray-march source → listener; stop the ray at any occluder block.
     *  An occluder is any block added via {@link DispersalManager#addOccluder}. */
    OCCLUDERS,
    /** Ray-march source → listener; ANY non-air block blocks the ray. */
    EVERYTHING
}
