/*
 * Picks a file category from a name's lowercase extension and shows that category's glyph and
 * color on an IconText. setFileTypeIcon chooses the FileType and passes it to setShareFileIcon,
 * which turns it into a string resource for the text and a color resource for the tint. An empty
 * name or an unlisted extension ends as OTHER, and the share-folder flag outranks any extension.
 */
package com.mivaro.snmessenger.util;

import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;

public class FileIconUtil {
	
	/**
	 * Categories the extension chain in setFileTypeIcon can choose; setShareFileIcon gives each
	 * one an icon and a color.
	 */
	enum FileType {
		FOLDER,
		TEXT,    
		IMAGE,   
		AUDIO,   
		VIDEO,   
		APK,     
		EXE,     
		WORD,    
		EXCEL,   
		PDF,     
		PPT,     
		COMPRESSED, 
		HTML,    
		VISIO,   
		OUTLOOK, 
		OTHER;   
		/**
		 * Returns the same text as name() for each constant; the default branch covers OTHER.
		 */
		@Override
		public final String toString() {
			String output;
			switch(this) {
			case FOLDER:
				output = "FOLDER";
				break;
			case TEXT:
				output = "TEXT";
				break;
			case IMAGE:
				output = "IMAGE";
				break;
			case AUDIO:
				output = "AUDIO";
				break;
			case VIDEO:
				output = "VIDEO";
				break;
			case APK:
				output = "APK";
				break;
			case EXE:
				output = "EXE";
				break;
			case WORD:
				output = "WORD";
				break;
			case EXCEL:
				output = "EXCEL";
				break;
			case PDF:
				output = "PDF";
				break;
			case PPT:
				output = "PPT";
				break;
			case COMPRESSED:
				output = "COMPRESSED";
				break;
			case HTML:
				output = "HTML";
				break;
			case VISIO:
				output = "VISIO";
				break;
			case OUTLOOK:
				output = "OUTLOOK";
				break;
			default:
				output = "OTHER";
				break;
			}
			return output;
		}
	}
	
	/**
	 * The fileTypeIcon argument must not be null, because setShareFileIcon always writes to it.
	 */
	public static void setFileTypeIcon(final String fileName, final IconText fileTypeIcon, boolean isShareFolder) {
		// A null or empty name goes straight to OTHER, skipping the share-folder check, so it
		// shows the unknown icon even when isShareFolder is true.
		if (TextUtils.isEmpty(fileName)) {
			setShareFileIcon(FileType.OTHER, fileTypeIcon);
		} else {
			FileType type = FileType.OTHER;
			// Lowercasing makes the match case-insensitive: "Report.PDF" becomes "report.pdf" and
			// maps to PDF.
			String tempName = fileName.toLowerCase();
			// The flag wins over the name, so "notes.txt" with isShareFolder true shows the folder
			// icon.
			if (isShareFolder) {
				type = FileType.FOLDER;
			} else if (tempName.endsWith(".txt")) {
				type = FileType.TEXT;
			} else if (tempName.endsWith(".jpg") || tempName.endsWith(".gif") 
					|| tempName.endsWith(".png") || tempName.endsWith(".jpeg") 
					|| tempName.endsWith(".bmp") || tempName.endsWith(".tiff") 
					|| tempName.endsWith(".psd")) {
				type = FileType.IMAGE;
			} else if (tempName.endsWith(".aac") || tempName.endsWith(".mp3") 
					|| tempName.endsWith(".flac") || tempName.endsWith(".ogg") 
					|| tempName.endsWith(".wav") || tempName.endsWith(".ape") 
					|| tempName.endsWith(".wma")) {
				type = FileType.AUDIO;
			} else if (tempName.endsWith(".mpeg") || tempName.endsWith(".mpg") 
					|| tempName.endsWith(".dat") || tempName.endsWith(".avi") 
					|| tempName.endsWith(".mov") || tempName.endsWith(".asf") 
					|| tempName.endsWith(".wmv") || tempName.endsWith(".3gp") 
					|| tempName.endsWith(".ra") || tempName.endsWith(".ram") 
					|| tempName.endsWith(".mkv") || tempName.endsWith(".rmvb") 
					|| tempName.endsWith(".flv")) {
				type = FileType.VIDEO;
			} else if (tempName.endsWith(".doc") || tempName.endsWith(".docx")) {
				type = FileType.WORD;
			} else if (tempName.endsWith(".pdf")) {
				type = FileType.PDF;
			} else if (tempName.endsWith(".xls") || tempName.endsWith(".xlsx")) {
				type = FileType.EXCEL;
			} else if (tempName.endsWith(".ppt") || tempName.endsWith(".pptx")) {
				type = FileType.PPT;
			} else if (tempName.endsWith(".rar") || tempName.endsWith(".zip") 
					|| tempName.endsWith(".jar")) {
				type = FileType.COMPRESSED;
			} else if (tempName.endsWith(".apk")) {
				type = FileType.APK;
			} else if (tempName.endsWith(".htm") || tempName.endsWith(".html")) {
				type = FileType.HTML;
			} else if (tempName.endsWith(".pst")) {
				type = FileType.OUTLOOK;
			} else if (tempName.endsWith(".exe")) {
				type = FileType.EXE;
			} else if (tempName.endsWith(".vsd")) {
				type = FileType.VISIO;
			}
			// When no branch matched, type keeps its OTHER starting value.
			setShareFileIcon(type, fileTypeIcon);
		}
	}
	
	/**
	 * Resolves the category to a pair of resource ids and applies both to the given view; the
	 * switch covers every FileType, so both ids are always set before use.
	 */
	private static void setShareFileIcon(FileType fileType, IconText shareFileTypeIcon) {
		int iconResourceId;
		int colorResourceId;
		switch(fileType) {
		case FOLDER:
			iconResourceId = R.string.ttf_folder;
			colorResourceId = R.color.folder_file_icon_color;
			break;
		case TEXT:
			iconResourceId = R.string.ttf_file;
			colorResourceId = R.color.text_file_icon_color;
			break;
		case IMAGE:
			iconResourceId = R.string.ttf_picture;
			colorResourceId = R.color.image_file_icon_color;
			break;
		case AUDIO:
			iconResourceId = R.string.ttf_audio_file;
			colorResourceId = R.color.audio_file_icon_color;
			break;
		case VIDEO:
			iconResourceId = R.string.ttf_video_file;
			colorResourceId = R.color.video_file_icon_color;
			break;
		case APK:
			iconResourceId = R.string.ttf_apk_file;
			colorResourceId = R.color.apk_file_icon_color;
			break;
		case EXE:
			iconResourceId = R.string.ttf_exe_file;
			colorResourceId = R.color.exe_file_icon_color;
			break;
		case WORD:
			iconResourceId = R.string.ttf_word_file;
			colorResourceId = R.color.word_file_icon_color;
			break;
		case EXCEL:
			iconResourceId = R.string.ttf_excel_file;
			colorResourceId = R.color.excel_file_icon_color;
			break;
		case PDF:
			iconResourceId = R.string.ttf_pdf_file;
			colorResourceId = R.color.pdf_file_icon_color;
			break;
		case PPT:
			iconResourceId = R.string.ttf_ppt_file;
			colorResourceId = R.color.ppt_file_icon_color;
			break;
		case COMPRESSED:
			iconResourceId = R.string.ttf_compressed_file;
			colorResourceId = R.color.compressed_file_icon_color;
			break;
		case HTML:
			iconResourceId = R.string.ttf_html_file;
			colorResourceId = R.color.html_file_icon_color;
			break;
		case VISIO:
			iconResourceId = R.string.ttf_visio_file;
			colorResourceId = R.color.visio_file_icon_color;
			break;
		case OUTLOOK:
			iconResourceId = R.string.ttf_outlook_file;
			colorResourceId = R.color.outlook_file_icon_color;
			break;
		// OTHER and any value not listed above share the unknown-file icon and color.
		case OTHER:
		default:
			iconResourceId = R.string.ttf_unknown_file;
			colorResourceId = R.color.other_file_icon_color;
			break;
		}
		shareFileTypeIcon.setText(iconResourceId);
		// The color id is turned into an actual color through the view's own resources before it
		// is applied.
		shareFileTypeIcon.setTextColor(shareFileTypeIcon.getResources().getColor(colorResourceId));
	}
}
