/*
 * Runs one SQL string, and may throw any Exception.
 */
package com.jalverel.sorma;

public interface SqlExecutor {
    public void execute(String sql) throws Exception;
}
