// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal.entity;

/** Which contactless reader. */
public enum EPiccType {
    INTERNAL
}
