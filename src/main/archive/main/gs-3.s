# Runs on the fifth hit the boss takes.
say 146 你竟敢伤我！
spawn 2 111
set attackCount 0
