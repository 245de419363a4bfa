/*
 * Stand-in (not the real library) for the libraries FfmpegIF and Mp4V2Converter load before
 * their own (avcodec-57, avdevice-57, avfilter-6, avformat-57, swresample-2, swscale-4, mp4v2,
 * faac, fdk-aac): the app calls none of their functions directly, so they are empty.
 */
typedef int standin_empty_library;
