/* Stand-in for InstallShield's SystemUtilService (not available here); only the members the SybInstall code calls. */
package com.installshield.wizard.service.system;

public interface SystemUtilService {
    String getRawEnvironmentVariable(String name, int scope) throws Exception;

    void deleteEnvironmentVariable(String name, int scope) throws Exception;

    void setEnvironmentVariable(String name, String value, int scope) throws Exception;
}
