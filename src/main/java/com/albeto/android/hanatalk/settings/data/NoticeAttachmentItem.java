/*
 * Describes one file attached to a notice, exposed through the AttachmentItem interface, with a
 * download URL, name, size and sequence value. Equality and hashing use those same four fields and
 * treat two nulls as matching, so equal items always hash alike and can be compared or kept in
 * hash sets. The human-readable size members carry no data here.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.constants.UserConstants;

public class NoticeAttachmentItem implements AttachmentItem
{
    private String fileSize;

    private String filename;

    private String accessUrl;

    private String noticeSedRcvSeq;

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getDownloadUrl()
    {
        return accessUrl;
    }

    public void setDownloadUrl(String accessUrl)
    {
        this.accessUrl = accessUrl;
    }

    public String getFileName()
    {
        return filename;
    }

    public void setFileName(String fileName)
    {
        this.filename = fileName;
    }

    public String getSedRcvSeq()
    {
        return noticeSedRcvSeq;
    }

    public void setSedRcvSeq(String noticeSedRcvSeq)
    {
        this.noticeSedRcvSeq = noticeSedRcvSeq;
    }

    public String getDownloadUrlWithTicket()
    {
        // Joins with &, so the stored URL is expected to carry a query string already; the ticket
        // is read from UserConstants on each call, not kept.
        return accessUrl + "&ticket=" + UserConstants.getTicket();
    }

    @Override
    public String toString()
    {
        // The labels follow the attachment naming rather than the field names, e.g. filename
        // prints as rlFileNm.
        return "AttachmentItem [downloadUrl=" + accessUrl + ", fileSz=" + fileSize + ", noteSedRcvSeq=" + noticeSedRcvSeq
                + ", rlFileNm=" + filename + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // With all four fields null the result is 31 to the fourth power, 923521; each non-null
        // field adds its own hash at its step.
        result = prime * result + ((this.accessUrl == null) ? 0 : this.accessUrl.hashCode());
        result = prime * result + ((this.filename == null) ? 0 : this.filename.hashCode());
        result = prime * result + ((this.fileSize == null) ? 0 : this.fileSize.hashCode());
        result = prime * result + ((this.noticeSedRcvSeq == null) ? 0 : this.noticeSedRcvSeq.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        // Requires the exact same class, so a subclass instance never equals a
        // NoticeAttachmentItem even with the same fields.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        NoticeAttachmentItem other = (NoticeAttachmentItem) obj;

        // Each field pair matches when both are null or when equals holds between them.
        if (this.accessUrl == null)
        {
            if (other.accessUrl != null)
            {
                return false;
            }
        }
        else if (!this.accessUrl.equals(other.accessUrl))
        {
            return false;
        }

        if (this.filename == null)
        {
            if (other.filename != null)
            {
                return false;
            }
        }
        else if (!this.filename.equals(other.filename))
        {
            return false;
        }

        if (this.fileSize == null)
        {
            if (other.fileSize != null)
            {
                return false;
            }
        }
        else if (!this.fileSize.equals(other.fileSize))
        {
            return false;
        }

        if (this.noticeSedRcvSeq == null)
        {
            if (other.noticeSedRcvSeq != null)
            {
                return false;
            }
        }
        else if (!this.noticeSedRcvSeq.equals(other.noticeSedRcvSeq))
        {
            return false;
        }

        return true;
    }

    @Override
    public String getHumanReadNoteboxSize()
    {
        // Always null; the matching setter discards its argument.
        return null;
    }

    @Override
    public void setHumanReadNoteboxSize(String humanReadFileSize)
    {

    }

}
