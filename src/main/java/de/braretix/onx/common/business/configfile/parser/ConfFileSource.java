package de.braretix.onx.common.business.configfile.parser;

public interface ConfFileSource
{
    /**
     * @return the path to the config files
     */
    public String getFileName();

    /**
     * @return if the config may not be missing
     */
    public boolean isRequired();

    /**
     * Reports whether the file is to be reloaded when it changes.
     */
    public boolean reloadOnChange();
}
