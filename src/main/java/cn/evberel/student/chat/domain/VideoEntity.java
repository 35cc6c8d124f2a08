/*
 * Public-field holder for one video's id, title, path, size and duration.
 */
package cn.evberel.student.chat.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public String filePath;
    public int size;
    public int duration;
}
