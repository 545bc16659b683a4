// Stand-in for the host (Minecraft 1.21.1): a collision context that may carry an entity.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);
    @Nullable private final Entity entity;

    protected EntityCollisionContext(@Nullable Entity entity) { this.entity = entity; }
}
