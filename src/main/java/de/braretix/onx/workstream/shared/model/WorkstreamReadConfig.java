/*
 * Read modes, each answering whether marking items read and polling are on. By default marking
 * read is on and polling is off. ENABLED and ONLY_STARTPAGE switch polling on, ONLY_MARK_READ
 * keeps both defaults, and DISABLED switches marking read off.
 */
package de.braretix.onx.workstream.shared.model;

public enum WorkstreamReadConfig
{
	ENABLED
	{
		@Override
		public boolean isPollingEnabled()
		{
			return true;
		}
	},
	ONLY_STARTPAGE
	{
		@Override
		public boolean isPollingEnabled()
		{
			return true;
		}
	},
	ONLY_MARK_READ,
	DISABLED
	{
		@Override
		public boolean isMarkReadEnabled()
		{
			return false;
		}
	};

	public boolean isMarkReadEnabled()
	{
		return true;
	}

	public boolean isPollingEnabled()
	{
		return false;
	}

}
