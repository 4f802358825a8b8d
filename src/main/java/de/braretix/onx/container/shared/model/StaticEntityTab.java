/*
 * Fixed set of entity tabs. Each constant sends accept to its own method of EntityTabVisitor, and
 * each tab's name is the constant's name.
 */
package de.braretix.onx.container.shared.model;

public enum StaticEntityTab implements EntityTab {
	DASHBOARD {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitDashboard();
		}
	},
	INFORMATION {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitInformation();
		}
	},
	MEMBER {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitMember();
		}
	},
	HIERARCHY {
		@Override
		public <R> R accept(final EntityTabVisitor<R> visitor) {
			return visitor.visitHierarchy();
		}
	},
	ARCHIVEDCONTENT {
		@Override
		public <R> R accept(final EntityTabVisitor<R> visitor) {
			return visitor.visitArchivedContent();
		}
	},
	/**
	 * Dispatches to visitPictures, not to a method named after albums.
	 */
	ALBUMS {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitPictures();
		}
	},
	VIDEOS {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitVideos();
		}
	},
	SURVEYS {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitSurveys();
		}
	},
	DOCUMENTS {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitDocuments();
		}
	},
	/**
	 * special tabs used for eg. setting in tab
	 */
	SEPARATOR {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitSeparator();
		}
	},
	/**
	 * special tab for showing a print preview
	 */
	PRINTPREVIEW {
		@Override
		public <T> T accept(final EntityTabVisitor<T> visitor) {
			return visitor.visitPrintPreview();
		}
	}
	;

	/**
	 * Gives the constant name as written, for example "ARCHIVEDCONTENT", so renaming a constant
	 * changes the name callers see.
	 */
	@Override
	public String getName() {
		return name();
	}

}
