/*
 * Marker interface over a raw, untyped Queue that adds no members.
 */
package com.norvenia.photolab.utils;

import java.util.Queue;

public interface TaskQueue extends Queue
{
}
