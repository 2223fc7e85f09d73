/*
 * Bundles an executable, its argument array and an environment map for starting a process. The
 * same array and map references that are passed in are stored and returned, not copied.
 */
package com.renritec.utils;

import java.util.Map;

public class ProcessConfig {
    private String executable;
    private String[] parameters;
    private Map<String, String> environment;

    public ProcessConfig(String executable, String[] parameters, Map<String, String> environment) {
        this.executable = executable;
        this.parameters = parameters;
        this.environment = environment;
    }

    public String getExecutable() {
        return executable;
    }

    public String[] getParameters() {
        return parameters;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }
}
