package com.mg37.variantpicker.entity;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Duck interface carrying the UUID of the entity being drawn, for its picked look. */
public interface EntityLookHolder {
    /**
     * Null when no entity is tracked for the look.
     */
    @Nullable
    UUID variantpicker$entity();

    void variantpicker$setEntity(@Nullable UUID entity);
}
